/*
 * Downloads radio program audio in the background and tracks each download through a status-bar
 * notification. initDownload takes a sequential ID, shows a "Queued" notification and queues a job
 * carrying the URL, title, metadata and that ID. onHandleWork dispatches "download" to
 * downloadFile and "delete" to deleteDownloaded. downloadFile streams the file into the
 * DownloadMediaDAO folder, saves its metadata, and broadcasts the outcome to DownloadReceiver,
 * which redraws the notification. The static canceledJobs and completedJobs lists are shared
 * between the receiver and running jobs: a Cancel tap adds an ID that the download loop polls
 * between chunks.
 */
package com.sellavel.media;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.norvofen.common.HamroApplication;
import com.norvofen.common.JobIntentManager;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.BusProvider;
import com.sellavel.R;
import com.sellavel.ui.RadioProgramActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadService extends JobIntentService {
    public static final String UPDATE_PROGRESS="update";
    public static final String CLEAR_NOTIFICATION="clearCompleted";
    public static final String CANCEL="cancel";

    /**
     * IDs added by DownloadReceiver.cancelAction. onHandleWork or the download loop removes an ID
     * once it sees it, so each cancel stops one job.
     */
    private static CopyOnWriteArrayList<Integer> canceledJobs = new CopyOnWriteArrayList<>();
    /**
     * IDs of notifications that reached progress 100; a CLEAR_NOTIFICATION broadcast dismisses
     * them and empties the list.
     */
    private static CopyOnWriteArrayList<Integer> completedJobs = new CopyOnWriteArrayList<>();
    /**
     * Starts at 100, so the first download gets ID 100 and the next 101. Each value serves as both
     * the notification ID and the PendingIntent request code, which keeps each download's intents
     * apart.
     */
    private final static AtomicInteger sequence = new AtomicInteger(100);

    /**
     * Converts metadata into a String map for meta.json. The track source becomes the local file
     * path. The media ID is replaced by SAVED plus the current millis, and the original ID is kept
     * under "oriKey" for DownloadMediaDAO.ifDownloadedAlready. Duration is read as a long and
     * stored as text, for example 180000 becomes "180000", and getMetaFromMap parses it back.
     */
    private Map<String, String> cloneMetaWithNewUrl(MediaMetadataCompat meta, String url) {
        Map<String, String> newMeta = new HashMap<>();
        for (String key : meta.keySet()) {
            String value;
            if(key.equals(UjyaaloRadioContentProvider.CUSTOM_METADATA_TRACK_SOURCE)) {
                value = url;
                newMeta.put(key, value);
                continue;

            }
            if(key.equals(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) {
                newMeta.put("oriKey", meta.getString(key));
                value = UjyaaloRadioContentProvider.SAVED + System.currentTimeMillis() + "";
                newMeta.put(key, value);
                continue;
            }
            if (key.equals(MediaMetadataCompat.METADATA_KEY_DURATION)) {
                value = meta.getLong(key) + "";
            } else {
                value = meta.getString(key);
            }

            newMeta.put(key, value);
        }

        return newMeta;
    }

    /**
     * On Android O and later, a notification must name a registered channel, so the
     * "Notifications" channel is created before the builder uses that ID. Older versions ignore
     * the channel ID.
     */
    private static NotificationCompat.Builder createNewBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("Notifications",
                    "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

        }
        return new NotificationCompat.Builder(context, "Notifications");
    }

    /**
     * Rebuilds the stored list without the entry whose media ID equals this metadata's ID, which
     * for saved items is the SAVED-prefixed ID. The rebuilt list is persisted and the local file
     * named by the track source is deleted.
     */
    private void deleteDownloaded(MediaMetadataCompat meta) {
        String mediaIDToRemove = meta.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        String url = meta.getString(UjyaaloRadioContentProvider.CUSTOM_METADATA_TRACK_SOURCE);
        DownloadedMediaModel downloaded = DownloadMediaDAO.getInstance().getAll();
        DownloadedMediaModel newDownloaded = new DownloadedMediaModel();
        newDownloaded.setItems(new ArrayList<Map<String, String>>());
        if (downloaded != null && downloaded.getItems().size() > 0) {
            List<Map<String, String>> items = downloaded.getItems();
            for (Map<String, String> item : items) {
                // Entries lacking a media ID are also left out of the rewritten list.
                if (!item.containsKey(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) {
                    continue;
                }
                if (!item.get(MediaMetadataCompat.METADATA_KEY_MEDIA_ID).equals(mediaIDToRemove)) {
                    newDownloaded.getItems().add(item);
                }
            }
        }

        DownloadMediaDAO.getInstance().persist(newDownloaded);

        // The "Deleted" update is posted only when a path was present. It is posted whatever the
        // result of File.delete.
        if (!TextUtils.isEmpty(url)) {

            File file = new File(url);
            file.delete();
            BusProvider.getUIBusInstance().post(new DownloadStatusUpdate("Deleted"));
        }
    }

    /**
     * Shows an indeterminate "Downloading...." notification under the job's ID, then copies the
     * response body into the media folder. A cancel returns without saving metadata or
     * broadcasting, because the receiver has already removed the notification. Any exception
     * broadcasts progress 100 with "Download failed". Only a full copy saves metadata and
     * broadcasts "Download complete".
     */
    private void downloadFile(MediaMetadataCompat meta, String url, int noID, String title) {

        NotificationManagerCompat manager = getNotificationManager(this);
        NotificationCompat.Builder builder = createNewBuilder(this);

        PendingIntent cancelIntent = getCancelPendingIntent(noID);

        builder.setContentTitle(title);
        builder.setContentText("Downloading....");
        builder.setProgress(100, 0, true);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(getDefaultPendingIntentNotification(noID));
        builder.addAction(R.drawable.tw__composer_close, "Cancel", cancelIntent);
        builder.setSmallIcon(R.drawable.ic_file_download_white_24dp);
        manager.notify(noID, builder.build());

        int count;
        String filePath = null;

        try {
            // The stored URL is passed through AppConfig.url before it is opened.
            URLConnection connection = new URL(AppConfig.url(url)).openConnection();
            connection.connect();
            connection.getContentLength();

            File dir = DownloadMediaDAO.getDirectory();
            // The local name is the last path segment; for a URL ending in "a/b/show.mp3" the file
            // becomes <files>/ujyaalo/show.mp3, so two downloads with the same last segment share
            // one file.
            String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
            filePath = dir.getAbsolutePath() + "/" + fileName;

            // download the file
            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new FileOutputStream(filePath);

            byte[] data = new byte[1024];

            while ((count = input.read(data)) != -1) {
                // Polled once per 1024-byte chunk, so a cancel takes effect at the next read.
                if (canceledJobs.contains(noID)) {
                    int indexToRemove = canceledJobs.indexOf(noID);
                    canceledJobs.remove(indexToRemove);

                    return;
                }

                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Progress 100 makes the receiver turn the notification into a dismissable final state
            // showing the failure text.
            Intent intent = new Intent(this, DownloadReceiver.class);
            Bundle extras = new Bundle();

            extras.putInt("progress", 100);
            extras.putInt("id", noID);
            extras.putString("status", "Download failed");
            extras.putString("notificationTitle", title);
            intent.putExtras(extras);
            intent.setAction(UPDATE_PROGRESS);
            sendBroadcast(intent);
            return;
        }


        // Downloading finished, persist metadata
        Map<String, String> metaToPersist = cloneMetaWithNewUrl(meta, filePath);

        DownloadMediaDAO.getInstance().persist(metaToPersist);

        Intent intent = new Intent(this, DownloadReceiver.class);
        Bundle extras = new Bundle();
        extras.putInt("progress", 100);
        extras.putInt("id", noID);
        extras.putString("status", "Download complete");
        extras.putString("notificationTitle", title);
        intent.putExtras(extras);
        intent.setAction(UPDATE_PROGRESS);
        sendBroadcast(intent);
    }

    /**
     * A broadcast to DownloadReceiver with action CANCEL and the job ID. FLAG_CANCEL_CURRENT
     * replaces any earlier intent with the same request code.
     */
    private static PendingIntent getCancelPendingIntent(int id) {
        Intent intent = new Intent(HamroApplication.getAppContext(), DownloadReceiver.class);
        intent.setAction(CANCEL);
        intent.putExtra("id", id);
        return PendingIntent.getBroadcast(HamroApplication.getAppContext(), id,
                intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Tapping the notification opens RadioProgramActivity with "opts" set to "saved".
     */
    private static PendingIntent getDefaultPendingIntentNotification(int id) {
        Intent intent = new Intent(HamroApplication.getAppContext(), RadioProgramActivity.class);
        intent.putExtra("opts", "saved");
        return PendingIntent.getActivity(HamroApplication.getAppContext(), id,
                intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Rebuilds MediaMetadataCompat from a stored map. Duration is parsed back to a long and throws
     * NumberFormatException if it is not numeric. Every other key, including "oriKey", becomes a
     * string.
     */
    public static MediaMetadataCompat getMetaFromMap(Map<String, String> rawMeta) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        for (Map.Entry<String, String> entry : rawMeta.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.equals(MediaMetadataCompat.METADATA_KEY_DURATION)) {
                builder.putLong(key, Long.parseLong(value));
            } else {
                builder.putString(key, value);
            }
        }

        return builder.build();
    }

    private static NotificationManagerCompat getNotificationManager(Context context) {
        return NotificationManagerCompat.from(context);
    }

    /**
     * Allocates the notification ID here and passes it in the job intent, so the service and
     * receiver later update this same "Queued" notification instead of creating another.
     */
    public static void initDownload(Context c, String notificationTitle, String url,
                                    MediaMetadataCompat meta) {
        int notificationID = newNotificationID();
        PendingIntent cancelIntent = getCancelPendingIntent(notificationID);

        NotificationManagerCompat manager = getNotificationManager(c);
        NotificationCompat.Builder builder = createNewBuilder(c);
        builder.setContentTitle(notificationTitle);
        builder.setContentText("Queued");
        builder.setProgress(100, 0, true);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(getDefaultPendingIntentNotification(notificationID));
        builder.addAction(R.drawable.tw__composer_close, "Cancel", cancelIntent);
        builder.setSmallIcon(R.drawable.ic_file_download_white_24dp);
        manager.notify(notificationID, builder.build());

        Intent msgIntent = new Intent(c, DownloadService.class);
        msgIntent.putExtra("url", url);
        msgIntent.putExtra("title", notificationTitle);
        msgIntent.putExtra("meta", meta);
        msgIntent.putExtra("action", "download");
        msgIntent.putExtra("notificationID", notificationID);
        startServie(c, msgIntent);

        Toast.makeText(HamroApplication.getAppContext(), "Download Started", Toast.LENGTH_LONG).show();
    }

    public static int newNotificationID() {
        return sequence.getAndIncrement();
    }

    public static void startServie(Context context, Intent intent) {
        JobIntentManager.startService(context, DownloadService.class, intent);

    }

    /**
     * Runs each queued job. The extras must contain "action", and "meta" must be present for both
     * actions. A job cancelled while still queued is dropped here, and its ID is removed from
     * canceledJobs.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        String action = intent.getStringExtra("action");
        String url = intent.getStringExtra("url");
        Bundle bundle = intent.getExtras();
        MediaMetadataCompat meta = (MediaMetadataCompat) bundle.get("meta");
        if (action.equals("download")) {
            String title = intent.getStringExtra("title");
            title = TextUtils.isEmpty(title) ? "Download Program" : title;
            // The default -1 applies only if the ID extra is missing; initDownload always sets it.
            int noID = intent.getIntExtra("notificationID", -1);
            if (canceledJobs.contains(noID)) {
                int indexToRemove = canceledJobs.indexOf(noID);
                canceledJobs.remove(indexToRemove);

                return;
            }

            downloadFile(meta, url, noID, title);
        } else if (action.equals("delete")) {
            deleteDownloaded(meta);
        }

    }

    /**
     * Receives the service's UPDATE_PROGRESS broadcasts and the CANCEL and CLEAR_NOTIFICATION
     * actions, and changes notifications and the shared job lists to match.
     */
    @SuppressLint("ParcelCreator")
    public static class DownloadReceiver extends BroadcastReceiver {

        private void clearNotifications() {
            for (int id : completedJobs) {
                DownloadService.getNotificationManager(HamroApplication.getAppContext()).cancel(id);
            }
            completedJobs.clear();
        }

        /**
         * Marking the ID lets the running or queued job stop itself; the notification is removed
         * at once.
         */
        private void cancelAction(Bundle bundle) {
            int id = bundle.getInt("id");
            canceledJobs.add(id);
            NotificationManagerCompat manager = DownloadService.getNotificationManager(HamroApplication.getAppContext());
            manager.cancel(id);
        }

        /**
         * Rebuilds the notification from the broadcast extras. Below 100 it shows a determinate
         * bar and the Cancel action. At 100 it drops the bar, becomes dismissable, is recorded for
         * clearing, and posts "Completed" to the UI bus. Failed downloads also arrive with 100, so
         * they take this branch too.
         */
        private void updateProgress(Context context, Bundle extras) {
            int id = extras.getInt("id");
            int progress = extras.getInt("progress");
            String status = extras.getString("status");
            String notificationTitle = extras.getString("notificationTitle");

            PendingIntent cancelIntent = getCancelPendingIntent(id);
            NotificationManagerCompat manager = getNotificationManager(context);

            NotificationCompat.Builder builder = createNewBuilder(context);
            builder.setContentTitle(notificationTitle);
            builder.setContentText(status);
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setContentIntent(getDefaultPendingIntentNotification(id));
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);

            builder.setSmallIcon(R.drawable.ic_file_download_white_24dp);

            if (progress < 100) {
                builder.addAction(R.drawable.tw__composer_close, "Cancel", cancelIntent);
                builder.setProgress(100, progress, false);
                manager.notify(id, builder.build());
            }

            if (progress == 100) {
                builder.setProgress(0, 0, false);
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                manager.notify(id, builder.build());
                completedJobs.add(id);
                BusProvider.getUIBusInstance().post(new DownloadStatusUpdate("Completed"));
            }

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String cmd = intent.getAction();
            if (UPDATE_PROGRESS.equals(cmd)) {
                Bundle bundle = intent.getExtras();
                updateProgress(context, bundle);
            } else if (CANCEL.equals(cmd)) {
                Bundle bundle = intent.getExtras();
                cancelAction(bundle);
            } else if (CLEAR_NOTIFICATION.equals(cmd)) {
                clearNotifications();
            }
        }
    }
}
