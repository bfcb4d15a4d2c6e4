/*
 * Runs as a background job that obtains the Firebase token, registers the installation with the
 * server and subscribes to the default topics.
 */
package com.norvofen.common.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norvofen.common.JobIntentManager;

import java.util.concurrent.ExecutionException;

public class RegistrationIntentService extends JobIntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each entry gets the /topics/ prefix before subscribing, for example quiz becomes
     * /topics/quiz.
     */
    private static final String[] TOPICS = {"broadcast", "quiz"};
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public static void startServie(Context c, Intent intent) {
        JobIntentManager.startService(c, RegistrationIntentService.class, intent);
    }

    private void subscribeTopics() {
        for (String topic : TOPICS) {
            topic = "/topics/" + topic;

            // Subscriptions are requested without waiting for their tasks to finish.
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            String token = intent.getStringExtra("token");
            // An empty extra, as sent by PushManager.init, makes the job block on Firebase for the
            // current token.
            if (TextUtils.isEmpty(token)) {
                token = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId()).getToken();
            }
            // The token is set before syncInstallation so that it is part of the posted JSON; if
            // the token fetch throws, the exception is printed and neither sync nor subscription
            // happens.
            PushManager manager = PushManager.getInstances();
            manager.getCurrentInstallation().setDeviceToken(token);
            manager.syncInstallation();
            subscribeTopics();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
