/*
 * Plays one YouTube video in an embedded player and fills a details panel from the YouTube Data
 * API. onCreate binds the views, reads the video id, starts player initialization and, separately,
 * a background details request. The player callback stores the player and loads the id, while the
 * request's reply is unpacked into an eight-slot string array and written to the panel on the UI
 * thread. The stored player is later used by the configuration, save-state and destroy callbacks.
 * onDestroy records the video through VideoMgr, a static cache of watched ids kept in the
 * key-value store.
 */
package com.norvofen.common.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.norvofen.common.R;
import com.norvofen.common.sync.KeyValue;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a YouTube video and shows its title, uploader, upload date, description and statistics.
 * The video id is passed via the "videoId" extra of the starting intent.
 */
public class VideoPlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener {
    private static final String TAG = LogUtils.makeLogTag(VideoPlayerActivity.class);
    private static final String PICKER_API_KEY = "YOUR_YOUTUBE_API_KEY";
    private static final String APIURL = "https://www.googleapis.com/youtube/v3/";
    /**
     * Sent as maxResults, but the request names a single id and only the first item of the reply
     * is read.
     */
    private static final String MAXRESULTS = "50";
    /**
     * Threshold in minutes for the watched mark; onDestroy turns it into 1 * 60 * 1000 = 60000 ms
     * of playback position.
     */
    private static final int WATCH_MINUTE = 1;
    private static String[] queryResponse;
    /**
     * Null until onInitializationSuccess, so every later use checks for null first.
     */
    private YouTubePlayer player;
    private TextView description;
    private View nowPlayingArea;
    private TextView nowPlayingVideoDate;
    private String videoId;
    private TextView nowPlayingVideoName;
    private TextView nowPlayingVideoUploader;
    private LinearLayout descriptionArea;
    private ProgressBar progress;
    private YouTubePlayerView playerView;
    private TextView likesCount;
    private TextView viewsCount;
    private TextView dislikesCount;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.LOGE("video", newConfig + "");
        // Landscape turns the player's fullscreen mode on and portrait turns it off; any other
        // orientation value leaves it unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Fullscreen
            if (player != null) player.setFullscreen(true);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (player != null) player.setFullscreen(false);
        }
    }
    /*get video details from google youtube api*/
    private void loadVideoDetails(String id) {
        // The request runs off the main thread; onPreExecute and onPostExecute run on the UI
        // thread, so only they touch views.
        new AsyncTask<String, Void, String[]>() {
            @Override
            protected String[] doInBackground(String... params) {
                String id = params[0];
                // Builds a videos request for the given id that asks only for the snippet fields
                // and statistics read below.
                Uri.Builder builder = Uri.parse(AppConfig.url(APIURL)).buildUpon();
                builder.appendPath("videos").appendQueryParameter("key", PICKER_API_KEY).appendQueryParameter("part", "snippet,statistics").appendQueryParameter("fields", "items(id,snippet(publishedAt,title,description,thumbnails(high),channelTitle),statistics)").appendQueryParameter("id", id).appendQueryParameter("maxResults", MAXRESULTS);
                /*get the data from server*/
                JSONObject result = queryRemote(builder.build().toString());
                String[] res = null;
                try {
                    if (result.has("error")) {
                        String error = result.getString("error");
                    } else {
                        JSONArray items = result.getJSONArray("items");
                        // An empty items array, as for an unknown id, makes getJSONObject(0)
                        // throw, and the catch then returns null.
                        JSONObject firstResult = items.getJSONObject(0);
                        JSONObject snippet = firstResult.getJSONObject("snippet");
                        // Slot layout: 0 title, 1 channel, 2 publish time, 3 high thumbnail URL, 4
                        // description, 5 views, 6 likes, 7 dislikes. Slot 3 is filled but not
                        // shown by onPostExecute.
                        res = new String[8];
                        res[0] = snippet.getString("title");
                        res[1] = snippet.getString("channelTitle");
                        res[2] = snippet.getString("publishedAt");
                        res[3] = snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url");
                        res[4] = snippet.getString("description");
                        JSONObject statistics = firstResult.getJSONObject("statistics");
                        // getString throws when a key is missing, and because res is already
                        // allocated the catch returns it with the remaining slots null. optString
                        // instead turns a missing dislikeCount into an empty string.
                        res[5] = statistics.getString("viewCount");
                        res[6] = statistics.getString("likeCount");
                        res[7] = statistics.optString("dislikeCount");
                        // Reached only when every lookup above succeeded; an empty description is
                        // replaced by a fixed placeholder text.
                        if (res[4].equals("")) {
                            res[4] = "No Description Available";
                        }
                    }
                } catch (JSONException e) {
                    //ignore;
                }
                return res;
            }

            @Override
            protected void onPostExecute(String[] strings) {
                // Null means the request failed or the reply had no usable item before the array
                // was allocated; the panel then stays hidden and a toast is shown.
                if (strings != null) {
                    nowPlayingVideoName.setText(strings[0]);
                    nowPlayingVideoUploader.setText(strings[1]);
                    description.setText(strings[4]);
                    likesCount.setText(strings[6]);
                    viewsCount.setText(strings[5]);
                    dislikesCount.setText(strings[7]);
                    try {
                        // Parses only up to the seconds field, because DateFormat.parse(String)
                        // ignores trailing text such as a zone suffix. The result is shown as full
                        // month name, two-digit day and four-digit year.
                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(strings[2]);
                        nowPlayingVideoDate.setText(new SimpleDateFormat("MMMM dd, yyyy").format(date));
                    } catch (ParseException e) {
                        // An unparsable time hides only the date line; the rest of the panel is
                        // still shown.
                        nowPlayingVideoDate.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    nowPlayingArea.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), "Failed to load video description!", Toast.LENGTH_LONG).show();
                }
                // The progress bar is hidden whether or not details were loaded.
                progress.setVisibility(View.GONE);
            }

            @Override
            protected void onPreExecute() {
                nowPlayingArea.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        }.execute(id);

    }

    /**
     * Gets JSON response from a Youtube API request, given API endpoint 'uri'
     *
     * @param uri
     * @return Returns the JSON response
     */
    private JSONObject queryRemote(String uri) {
        // Returned only on failure, carrying the exception message under "error", the key that
        // loadVideoDetails checks.
        JSONObject response = new JSONObject();
        try {
            HttpClient client = new DefaultHttpClient();
            // Blocking network call; its only caller runs it inside doInBackground.
            HttpResponse responseGET = client.execute(new HttpGet(uri)); // Execute the query
            HttpEntity resEntity = responseGET.getEntity();
            String result = EntityUtils.toString(resEntity);
            // A body that is not a JSON object, such as an HTML error page, throws here and ends
            // in the error object. A JSON reply with its own "error" field passes through and is
            // caught by the caller's has("error") check.
            return new JSONObject(result);
        } catch (Exception e) {
            try {
                response.put("error", e.getLocalizedMessage());
            } catch (JSONException e2) {
                // ignore
            }
        }
        return response;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(com.norvofen.common.R.layout.activity_video_player);
        playerView = findViewById(com.norvofen.common.R.id.youtube_view);
        nowPlayingVideoName = findViewById(com.norvofen.common.R.id.nowPlayingVideoName);
        nowPlayingVideoUploader = findViewById(com.norvofen.common.R.id.nowPlayingVideoUploader);
        nowPlayingVideoDate = findViewById(com.norvofen.common.R.id.nowPlayingVideoUploadedDate);
        description = findViewById(com.norvofen.common.R.id.descriptionText);
        nowPlayingArea = findViewById(com.norvofen.common.R.id.nowPlayingArea);
        descriptionArea = findViewById(com.norvofen.common.R.id.descriptionArea);
        progress = findViewById(com.norvofen.common.R.id.progressBar);
        likesCount = findViewById(com.norvofen.common.R.id.likesCount);
        viewsCount = findViewById(com.norvofen.common.R.id.viewsCount);
        dislikesCount = findViewById(com.norvofen.common.R.id.dislikesCount);
        setTitle("");
        // The starting intent must carry a "videoId" extra; both the player and the details
        // request use this id.
        videoId = getIntent().getExtras().getString("videoId");
        // To play the video from youtube
        playerView.initialize(PICKER_API_KEY, this);
        loadVideoDetails(videoId);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onDestroy() {
        if (player != null) {
            // Mark the video as watched once at least WATCH_MINUTE minutes have been played
            if (player.getCurrentTimeMillis() >= (WATCH_MINUTE * 60 * 1000)) {
                LogUtils.LOGD(TAG, videoId + " watched");
                VideoMgr.setWatched(getApplicationContext(), videoId);
            }
            // Release comes after the position check, which needs the live player.
            player.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pauses playback whenever the activity saves its state.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        // Recoverable failures show the library's error dialog with request code 0; any other
        // failure only shows a toast with the result.
        if (error.isUserRecoverableError()) {
            error.getErrorDialog(this, 0).show();
        } else {
            Toast.makeText(this, "YouTubePlayer.onInitializationFailure(): " + error.toString(), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.player = player;
        // When the player restored its own state, the video is already loaded, so loadVideo is
        // skipped to keep the restored position.
        if (!wasRestored) {
            player.loadVideo(videoId);
        }
        // Starts playback if it is not already running, in both the fresh and the restored case.
        if (!player.isPlaying()) {
            player.play();
        }
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
    }

    /**
     * Static, process-wide cache of watched video ids, backed by KeyValueAdaptor entries of kind
     * "watched_video" keyed by video id with value "1".
     */
    public static class VideoMgr {
        private static boolean changed;
        private static List<String> watched;

        public static List<String> getWatchedVideos(Context context) {
            // Rebuilds the list on first use and whenever changed is set. getWatchedVideos never
            // clears changed, so every call reloads from the store until resetChanged is called.
            if (watched == null || changed == true) {
                watched = new ArrayList<String>();
                List<KeyValue> watchedVideos = new KeyValueAdaptor(context).getKeyValueByKind("watched_video");
                for (KeyValue keyValue : watchedVideos) {
                    watched.add(keyValue.getKey());/*video id*/
                }
            }
            // Returns the cached list object itself, which a reload replaces rather than updates.
            return watched;
        }

        public static boolean isChanged() {
            return changed;
        }

        public static void resetChanged() {
            changed = false;
        }

        public static void setWatched(Context context, String videoId) {
            KeyValueAdaptor adaptor = new KeyValueAdaptor(context);
            adaptor.put(videoId, "1", "watched_video");
            // Marks the cache stale so that the next getWatchedVideos call sees the new id.
            changed = true;
        }
    }
}
