// Stand-in for Firebase Cloud Messaging's receiving service, which no registry here serves: a
// plain service whose two hooks the app overrides; messages and tokens reach it only by a direct call.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
