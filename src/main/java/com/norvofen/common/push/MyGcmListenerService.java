/*
 * Receives Firebase Cloud Messaging data messages and either starts a background data sync or
 * shows a notification. onMessageReceived reads the payload keys into strings, defaulting most to
 * empty. A non-empty sync key starts RTDBSyncService for that key. Otherwise sendNotification
 * builds a notification whose tap opens a deep link, fetching optional icon and big-picture images
 * with Picasso before posting it. onNewToken hands each refreshed token to
 * RegistrationIntentService.
 */
package com.norvofen.common.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norvofen.common.R;
import com.norvofen.common.rtdb.RTDBSDK;
import com.norvofen.common.rtdb.RTDBSyncService;
import com.norvofen.common.util.ImageURLGenerator;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Map;

public class MyGcmListenerService extends FirebaseMessagingService {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * There is one fixed id per kind, and posting again under the same id replaces the earlier
     * notification, so at most one quiz and one news notification show at a time.
     */
    private final int ID_NOTIFICATION_QUIZ = 11234;
    private final int ID_NOTIFICATION_NEWS = 11235;

    private static final String TAG = "MyGcmListenerService";

    /**
     * On Android O and later every notification needs a channel, so the channel is created before
     * a builder bound to its id is returned; creating an existing channel again does not duplicate
     * it.
     */
    private static NotificationCompat.Builder createNewBuilder(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(
                    "Notifications", "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }
        return new NotificationCompat.Builder(context, "Notifications");
    }


    /**
     * A missing key becomes an empty string, so callers can use string methods without null
     * handling.
     */
    private String getData(Map<String, String> map, String key) {
        String value = map.get(key);
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Create and show a simple notification containing the received message.
     *
     * @param message message received.
     */
    private void sendNotification(String title, String message, String link, String iconURL, String bigImageURL) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        int notificationId;
        int iconId;
        // A link containing quiz anywhere marks a quiz notification. Each kind has its own
        // preference switch that defaults to shown, and a switch turned off drops the message
        // before anything is built.
        if (link.contains("quiz")) {
            boolean show = sp.getBoolean("QUIZ_NOTIFY", true);
            if (!show) {
                return;
            }
            notificationId = ID_NOTIFICATION_QUIZ;
        } else {
            boolean show = sp.getBoolean("showNotification", true);
            if (!show) {
                return;
            }
            notificationId = ID_NOTIFICATION_NEWS;
        }
        String deepURL = "ujyaalo://app/";
        if (!TextUtils.isEmpty(link)) {
            if (notificationId != ID_NOTIFICATION_QUIZ) {
                deepURL += "link/";
            }
            deepURL += link;
        }
        Uri deepLinkUri = Uri.parse(deepURL);
        Intent goToDeepLink = new Intent(Intent.ACTION_VIEW, deepLinkUri);
        goToDeepLink.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // The request code is the notification id, so each kind keeps its own pending intent;
        // FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, goToDeepLink, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);


        if (notificationId == ID_NOTIFICATION_NEWS) {
            iconId = R.drawable.ic_news;
        } else {
            iconId = R.drawable.ic_home_quiz;
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = createNewBuilder(this);
        notificationBuilder.setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(message);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        // Picasso's get() downloads synchronously, which works because onMessageReceived runs off
        // the main thread; the large icon is requested at 64 by 64.
        if (!TextUtils.isEmpty(iconURL)) {
            int width = 64;
            int height = 64;
            String url = ImageURLGenerator.getImageURL(iconURL, width, height);
            // An IOException from either download is swallowed, so the notification still posts
            // with whatever was set before the failure.
            try {
                Bitmap thumbnail = Picasso.with(this).load(url).get();
                if (thumbnail != null) {
                    notificationBuilder.setLargeIcon(thumbnail);
                }
                // The big picture is only tried after the thumbnail has loaded. When it also
                // loads, BigPictureStyle replaces the big-text style set above and reuses the
                // title and message as its heading and summary.
                if (thumbnail != null) {
                    if (!TextUtils.isEmpty(bigImageURL)) {
                        int width_large = 320;
                        int height_large = 0;
                        String url_large = ImageURLGenerator.getImageURL(bigImageURL, width_large, height_large);
                        Bitmap largeBitmap = Picasso.with(this).load(url_large).get();
                        if (largeBitmap != null) {
                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                            bigPictureStyle.bigPicture(largeBitmap);
                            bigPictureStyle.setBigContentTitle(title);
                            bigPictureStyle.setSummaryText(message);
                            notificationBuilder.setStyle(bigPictureStyle);
                        }
                    }
                }
            } catch (IOException e) {

            }
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String body = getData(data, "message");
        String sync = getData(data, "sync");
        String title = getData(data, "title");
        String link = getData(data, "link");
        String icon = getData(data, "imageURL");
        // Read directly, so this can be null; sendNotification checks it with TextUtils.isEmpty,
        // which accepts null.
        String bigIcon = data.get("bigPictureURL");
        // When the message also carries a notification part, an empty title falls back to the app
        // name and an empty body falls back to the notification's body.
        if (message.getNotification() != null) {
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }
            if (TextUtils.isEmpty(body)) {
                body = message.getNotification().getBody();
            }
        }

        // A sync message only starts a background sync of that one key, marked as not user
        // initiated, and shows no notification.
        if (!TextUtils.isEmpty(sync)) {
            Intent intent = new Intent(RTDBSDK.getContext(), RTDBSyncService.class);
            intent.putExtra("USER_INITIATED", false);
            intent.putExtra("keys", new String[]{sync});
            RTDBSyncService.startServie(RTDBSDK.getContext(), intent);
        } else {
            sendNotification(title, body, link, icon, bigIcon);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token goes in an extra so RegistrationIntentService can skip fetching it again.
        Intent intent = new Intent();
        intent.putExtra("token", token);

        RegistrationIntentService.startServie(this, intent);
    }
}
