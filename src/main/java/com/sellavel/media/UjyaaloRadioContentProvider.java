/*
 * Serves a media browse tree rooted at ROOT, with radio, ad-hoc stream and podcast branches plus
 * downloaded items, and turns media ids into metadata and play queues. The podcast channel list
 * comes from the key-value store under KEY; when it is absent, a sync is requested and the thread
 * waits until a bus event marks it done. Each channel's episodes are parsed from its feed URL,
 * cached as JSON in the key-value store, and kept in two in-memory maps keyed by channel id.
 * getMusic and getPlayingQueue only find podcast tracks after a browse of their channel has filled
 * those maps. Refreshes run on AsyncTasks, limited by a per-channel fetch time in preferences and
 * a per-id in-memory tracker.
 */
package com.sellavel.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.norvofen.common.HamroApplication;
import com.norvofen.common.provider.KeyValueContentProvider;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.norvofen.common.sync.KeyValueUtil;
import com.norvofen.common.sync.event.KeyValueSyncCompleteEvent;
import com.norvofen.common.sync.event.KeyValueSyncCompleteWithErrorEvent;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.ImageURLGenerator;
import com.norvofen.common.util.NetUtil;
import com.norvofen.mediaplayer.model.MediaContentProvider;
import com.norvofen.mediaplayer.model.MutableMediaMetadata;
import com.norvofen.mediaplayer.model.PodcastChannel;
import com.norvofen.mediaplayer.model.PodcastParser;
import com.norvofen.mediaplayer.model.PodcastResponse;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.norvofen.common.util.LogUtils.LOGD;
import static com.norvofen.common.util.UIUtils.formatMillis;

/**
 * Class which gives all the mediaitems/ playing queue / Random Queue on request.
 * All the data loading and fetching of data is done inside this class
 */
public class UjyaaloRadioContentProvider implements MediaContentProvider {

    private static final String TAG = "URCP";

    /**
     * Matched exactly by getMusic and getPlayingQueue to return the single live radio track.
     */
    public static final String LIVE_RADIO_MEDIAID = "_radio_/ujyaalo";
    /**
     * Metadata key holding each track's playable source URL; it is read back when the track is
     * played.
     */
    public static final String CUSTOM_METADATA_TRACK_SOURCE = "__SOURCE__";


    /**
     * Ids form a tree: ROOT lists RADIO, AD_HOC_MEDIA and PODCAST; PODCAST lists PODCAST_CHANNEL +
     * "$" + title; a channel lists its id + "$" + hash of each episode source.
     */
    private static final String ROOT = "_ujyaalo_";
    public static final String PODCAST = "_podcast_";
    public static final String SAVED = "_downloaded_";
    private static final String RADIO = "_radio_";
    private static final String AD_HOC_MEDIA = "_addhoc_";
    public static final String AD_HOC_MEDIAID = AD_HOC_MEDIA + "/adhoc";
    private static final String PODCAST_CHANNEL = "_podcast_channel_";

    /**
     * Prefix of the preference key for a channel's last fetch time, e.g. "ujyallo_podcast_" +
     * "_podcast_channel_$News".
     */
    private static final String PREF_KEY_PRE = "ujyallo_podcast_";

    /*
    *   Metadata for the radio station
    */
    private MutableMediaMetadata mRadioMetadata;

    /*
    *   Custom metadata for a stream to play directly:
    *   title, subtitle and source of the stream
    */
    private String mAdHocMediaTitle;
    private String mAdHocMediaSubtitle;
    private String mAdHocMediaSource;

    /*
    *   Default URL if something is missing
    */
    private String mDefaultURL = "";
    /**
     * Browse items per channel id, built once by getPodCastItems and removed by refreshPodCast so
     * the next browse rebuilds them.
     */
    private ConcurrentHashMap<String, List<MediaItem>> mItemsByTitle = new ConcurrentHashMap<>();

    /**
     * Track metadata per channel id, plus the downloaded list under SAVED; getMusic and
     * getPlayingQueue look tracks up only here.
     */
    private ConcurrentHashMap<String, List<MutableMediaMetadata>> mMetaDataByTitle = new ConcurrentHashMap<>();
    /**
     * Key-value key of the whole channel list, parsed as a PodcastResponse; sync events for this
     * key release fetchPodcastList.
     */
    private static final String KEY = "Ujyaalo_Podcasts";

    /**
     * Null until getAllPodCast or reloadChildren loads it; the list is replaced as a whole, not
     * added to.
     */
    private CopyOnWriteArrayList<PodcastChannel> podCastChannels;
    private Context mContext;
    /**
     * Monitor and flag for the wait in fetchPodcastList; either sync event sets the flag, so the
     * waiter wakes on success or on error.
     */
    private Object podcastListWaitObject = new Object();
    private volatile boolean podcastListSynced;

    /**
     * Static, so it is shared by every instance: the time each id was last reloaded by
     * refreshChildrenIfRequired.
     */
    private static Map<String, Long> POD_FETCH_TRACKER = new HashMap<>();

    private MediaContentUpdateListener mUpdatelistener;

    public UjyaaloRadioContentProvider(Context context) {
        mContext = context;
        // Without this registration the sync events never reach onSyncSuccess or onSyncWithError,
        // and fetchPodcastList would never stop waiting.
        BusProvider.getUIBusInstance().register(this);
        // Fallback 150x150 artwork for the radio, for ad-hoc media and for episodes or channels
        // that have no icon.
        mDefaultURL = ImageURLGenerator.getImageURL("http://storage.googleapis.com/app-pdf-test/image/9dc207a5-b74a-4962-8823-8d83aad9f66c.jpg", 150, 150);

    }

    private void fetchPodcastItemAsync(final String parentMediaId) {
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                // Only channel ids trigger work, and the update listener is not called, so
                // refreshed episodes show up on the next browse of that channel.
                if (parentMediaId.startsWith(PODCAST_CHANNEL)) {
                    refreshPodCast(parentMediaId);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute(parentMediaId);
    }

    private List<PodcastChannel.PodCastItem> fetchPodcastItems(String parentMediaId, PodcastChannel podcastChannel) {
        // The cache key comes from the feed URL's hashCode; getPodcastItems reads the same key.
        String key = "LOCAL_PODCAST" + "+" + podcastChannel.getUrl().hashCode();
        KeyValueAdaptor keyValueAdaptor = new KeyValueAdaptor(mContext);
        LOGD("UM", "Refreshing the podcast @ " + podcastChannel.getUrl());
        PodcastParser podcastParser = new PodcastParser();
        List<PodcastChannel.PodCastItem> items = podcastParser.parse(podcastChannel.getUrl());
        // A null parse result counts as failure: nothing is cached, no fetch time is stored, and
        // an error event is posted to the UI bus.
        if (items != null) {
            podcastChannel.setItems(items);
            keyValueAdaptor.put(key, new Gson().toJson(podcastChannel));
            // This timestamp feeds the twelve-hour staleness check in getChildrenMediaItems.
            setLastUpdatedTime(mContext, parentMediaId, System.currentTimeMillis());
        } else {
            // The loading of the program failed
            BusProvider.getUIBusInstance().post(new RadioDataLoadErrorEvent(1, "Error Loading Data"));

        }
        return items;
    }

    /**
     * Asks for a sync of the podcast list and blocks until onSyncSuccess or onSyncWithError marks
     * it synced, which may happen before the wait begins. There is no timeout, so this must never
     * run on the main thread.
     */
    private void fetchPodcastList() {
        KeyValueContentProvider.setAuthority("com.sellavel.keyvalue.contentprovider");
        podcastListSynced = false;
        KeyValueUtil.requestKeyUpdate(mContext, new String[]{KEY}, true);
        // wait for podcast data
        try {
            synchronized (podcastListWaitObject) {
                while (!podcastListSynced) {
                    podcastListWaitObject.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private List<MediaItem> getAllDownloaded() {
        DownloadedMediaModel downloadMedia = DownloadMediaDAO.getInstance().getAll();
        List<MediaItem> items = new ArrayList<>();
        // The SAVED list is rebuilt from stored downloads on each call; when nothing is stored,
        // the old map entry is left as it was.
        if (downloadMedia != null) {
            List<MutableMediaMetadata> metadatas = new ArrayList<>();
            for(Map<String, String> item : downloadMedia.getItems()) {
                MediaMetadataCompat meta = DownloadService.getMetaFromMap(item);
                MediaItem mediaItem = new MediaItem(meta.getDescription(), MediaItem.FLAG_PLAYABLE);
                // The track id is the media id stored in each download's metadata, which getMusic
                // matches SAVED ids against.
                MutableMediaMetadata mediaMetadata = new MutableMediaMetadata(meta.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID), meta);
                metadatas.add(mediaMetadata);

                items.add(mediaItem);
            }
            mMetaDataByTitle.put(SAVED, metadatas);
        }

        return items;
    }

    private List<MediaItem> getAllPodCast() {
        List<MediaItem> items = new ArrayList<>();
        if (podCastChannels == null || podCastChannels.size() == 0) {
            // The list is loaded under a class-wide lock, from the local store if it has entries,
            // otherwise by a blocking sync. The inner check tests only null, so a caller queued on
            // the lock reuses the list the first caller loaded.
            synchronized (UjyaaloRadioContentProvider.class) {
                if (podCastChannels == null) {
                    List<PodcastChannel> channels = loadPodcastFromDB();
                    if (channels.size() == 0) {
                        fetchPodcastList();
                        // The store is read again after the sync; if the sync ended with an error,
                        // this can still be empty.
                        podCastChannels = new CopyOnWriteArrayList<>(loadPodcastFromDB());
                    } else {
                        podCastChannels = new CopyOnWriteArrayList<>(channels);
                    }
                }
            }
        }

        for (PodcastChannel channel : podCastChannels) {
            Uri iconUri = null;
            if (!TextUtils.isEmpty(channel.getIconURL())) {
                // A bad icon URL is only logged, and the channel is still listed, without an icon.
                try {
                    iconUri = Uri.parse(channel.getIconURL());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Channel id example: "_podcast_channel_$News". getPodCastItems and refreshPodCast
            // find the channel again by the text after the last '$'.
            MediaItem item = new MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(PODCAST_CHANNEL + "$" + channel.getTitle())
                    .setTitle(channel.getTitle())
                    .setSubtitle(channel.getSubTitle())
                    .setIconUri(iconUri)
                    .build(), MediaItem.FLAG_BROWSABLE);

            items.add(item);
        }

        return items;
    }

    public static long getLastUpdatedTime(Context context, String parentMediaId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 for a channel never fetched, so getChildrenMediaItems always treats that
        // channel as stale.
        return preferences.getLong(PREF_KEY_PRE + parentMediaId, 0);
    }

    private List<MediaItem> getPodCastItems(String parentMediaId) {
        // For "_podcast_channel_$News" the title is "News".
        String title = parentMediaId.substring(parentMediaId.lastIndexOf("$") + 1);
        LOGD("UJ", "Title =" + title);
        // A cached list is returned as it is until refreshPodCast removes it.
        if (mItemsByTitle.containsKey(parentMediaId)) {
            return mItemsByTitle.get(parentMediaId);
        }
        // podCastChannels is loaded here when no PODCAST browse has loaded it yet.
        if (podCastChannels == null) {
            getAllPodCast();
        }
        for (PodcastChannel channel : podCastChannels) {
            if (title.equals(channel.getTitle())) {
                // Uses the cached channel JSON when present and parses the feed only otherwise, so
                // the first browse of a channel can block on the network.
                List<PodcastChannel.PodCastItem> items = getPodcastItems(parentMediaId, channel, false);
                channel.setItems(items);
                List<MediaItem> mediaItems = new ArrayList<>();
                List<MutableMediaMetadata> metadatas = new ArrayList<>();
                String iconURL = channel.getIconURL();
                for (PodcastChannel.PodCastItem podCastItem : items) {
                    // Example track id: "_podcast_channel_$News$12345". Cutting at the last '$'
                    // gives back the channel id used as the map key.
                    String trackId = parentMediaId + "$" + podCastItem.getSource().hashCode();
                    String localIcon = podCastItem.getIconURL();
                    // Artwork falls back from the episode icon to the channel icon, then to
                    // mDefaultURL.
                    if (TextUtils.isEmpty(localIcon)) {
                        localIcon = iconURL;
                    }
                    if (TextUtils.isEmpty(localIcon)) {
                        localIcon = mDefaultURL;
                    }
                    LOGD("UR", "icon url =" + iconURL + " - " + podCastItem.getIconURL());
                    // The duration is cast to int before formatting, so only values up to
                    // Integer.MAX_VALUE milliseconds format as given.
                    MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, trackId)
                            .putString(CUSTOM_METADATA_TRACK_SOURCE, podCastItem.getSource())
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, podCastItem.getSubTitle())
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, podCastItem.getAuthor())
                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, podCastItem.getDuration())
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, localIcon)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, podCastItem.getTitle())
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, podCastItem.getTitle())
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, podCastItem.getAuthor())
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, formatMillis((int) podCastItem.getDuration()));

                    MutableMediaMetadata mediaMetadata = new MutableMediaMetadata(trackId, builder.build());
                    metadatas.add(mediaMetadata);

                    mediaItems.add(new MediaItem(mediaMetadata.metadata.getDescription(), MediaItem.FLAG_PLAYABLE));
                }
                // Both maps are filled together, so getMusic and getPlayingQueue can resolve these
                // track ids from now on.
                mMetaDataByTitle.put(parentMediaId, metadatas);
                mItemsByTitle.put(parentMediaId, mediaItems);
                return mediaItems;
            }
        }
        // An unknown channel title gives an empty list and caches nothing.
        return new ArrayList<>();
    }

    private List<PodcastChannel.PodCastItem> getPodcastItems(String parentMediaId, PodcastChannel podcastChannel, boolean forced) {
        String key = "LOCAL_PODCAST" + "+" + podcastChannel.getUrl().hashCode();
        KeyValueAdaptor keyValueAdaptor = new KeyValueAdaptor(mContext);
        // Unless forced, the JSON cached by fetchPodcastItems is used; Gson gives null for a null
        // string, which leads to a network parse.
        if (!forced) {
            String val = keyValueAdaptor.getValue(key);
            PodcastChannel channel = new Gson().fromJson(val, PodcastChannel.class);
            if (channel != null) {
                return channel.getItems();
            }
        }
        List<PodcastChannel.PodCastItem> items = fetchPodcastItems(parentMediaId, podcastChannel);
        // A failed fetch yields an empty list instead of null, so callers can iterate without
        // checking.
        if (items != null) {
            return items;
        } else {
            return new ArrayList<>();
        }
    }

    private MutableMediaMetadata getRadioMetadata() {
        // Built lazily with double-checked locking on this instance; invalidateMetadata sets the
        // field to null to force a rebuild.
        if (mRadioMetadata == null) {
            synchronized (this) {
                if (mRadioMetadata == null) {
                    // Each putString with the same key replaces the earlier value, so the source
                    // actually kept is the one from RadioStreamUrl.getStreamUrl.
                    MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, LIVE_RADIO_MEDIAID)
                            .putString(CUSTOM_METADATA_TRACK_SOURCE, AppConfig.url("http://radio-stream.example:7710/"))
                            .putString(CUSTOM_METADATA_TRACK_SOURCE, AppConfig.url("https://stream.zenolive.com/wtuvp08xq1duv"))
                            .putString(CUSTOM_METADATA_TRACK_SOURCE, AppConfig.url("http://203.0.113.10:8781/"))
                            .putString(CUSTOM_METADATA_TRACK_SOURCE, RadioStreamUrl.getStreamUrl(HamroApplication.getAppContext()))
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, mDefaultURL)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Ujyaalo Radio Network")
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, "Ujyaalo Radio Network")
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "90 MHz - Lalitpur, Kathmandu ")
                            .build();
                    mRadioMetadata = new MutableMediaMetadata(LIVE_RADIO_MEDIAID, metadata);
                }
            }

        }
        return mRadioMetadata;
    }

    /**
     * The three children of ROOT, in order; SAVED is reached only through its own id.
     */
    private List<MediaItem> getRootChildren() {
        List<MediaItem> items = new ArrayList<>();
        MediaItem radioCategory = new MediaItem(
                new MediaDescriptionCompat.Builder()
                        .setMediaId(RADIO)
                        .setTitle("Radio")
                        .setIconUri(Uri.parse("android.resource://com.norvofen/drawable/ic_by_genre"))
                        .setSubtitle("सधैं जागा: सधैं ताजा")
                        .build(), MediaItem.FLAG_BROWSABLE);
        items.add(radioCategory);

        MediaItem adHocRadioCategory = new MediaItem(
                new MediaDescriptionCompat.Builder()
                        .setMediaId(AD_HOC_MEDIA)
                        .setTitle("Radio Program")
                        .setIconUri(Uri.parse("android.resource://com.norvofen/drawable/ic_by_genre"))
                        .setSubtitle("सधैं जागा: सधैं ताजा")
                        .build(), MediaItem.FLAG_BROWSABLE);
        items.add(adHocRadioCategory);

        MediaItem podcastCategory = new MediaItem(
                new MediaDescriptionCompat.Builder()
                        .setMediaId(PODCAST)
                        .setTitle("PodCast")
                        .setSubtitle("Recorded Programs")
                        .build(), MediaItem.FLAG_BROWSABLE);
        items.add(podcastCategory);
        return items;
    }

    private MutableMediaMetadata getAdHocMetadata() {
        // Built fresh on each call from the fields set by setAdHocMediaDetail; before that call,
        // title, subtitle and source are null.
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, AD_HOC_MEDIAID)
                .putString(CUSTOM_METADATA_TRACK_SOURCE, mAdHocMediaSource)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, mDefaultURL)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mAdHocMediaTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, mAdHocMediaTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mAdHocMediaSubtitle)
                .build();
        return new MutableMediaMetadata(AD_HOC_MEDIAID, metadata);
    }

    private List<PodcastChannel> loadPodcastFromDB() {
        KeyValueAdaptor keyValueAdaptor = new KeyValueAdaptor(mContext);
        String val = keyValueAdaptor.getValue(KEY);
        PodcastResponse podcastResponse = new Gson().fromJson(val, PodcastResponse.class);
        // An absent value parses to null and yields an empty list.
        if (podcastResponse == null) {
            return new ArrayList<>();
        }
        return podcastResponse.getItems();
    }

    public static void setLastUpdatedTime(Context context, String parentMediaId, long timestamp) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so the fetch time is stored before fetchPodcastItems
        // returns.
        preferences.edit().putLong(PREF_KEY_PRE + parentMediaId, timestamp).commit();
    }

    @Override
    public List<MediaItem> getChildrenMediaItems(String parentMediaId) {
        LOGD(TAG, "getChildrenMediaItems " + parentMediaId);

        // Exact ids are checked first; only channel ids are matched by prefix, and any other id
        // gives an empty list.
        if (ROOT.equals(parentMediaId)) {
            return getRootChildren();
        }
        if (PODCAST.equals(parentMediaId)) {
            return getAllPodCast();
        }
        if (SAVED.equals(parentMediaId)) {
            return getAllDownloaded();
        }

        if (RADIO.equals(parentMediaId)) {
            List<MediaItem> items = new ArrayList<>(1);
            items.add(new MediaItem(getRadioMetadata().metadata.getDescription(), MediaItem.FLAG_PLAYABLE));
            return items;
        }

        //ADHOCMEDIA
        if (AD_HOC_MEDIA.equals(parentMediaId)) {
            List<MediaItem> items = new ArrayList<>(1);
            items.add(new MediaItem(getAdHocMetadata().metadata.getDescription(), MediaItem.FLAG_PLAYABLE));
            return items;
        }

        if (parentMediaId.startsWith(PODCAST_CHANNEL)) {
            // Load The podCast Data
            List<MediaItem> items = getPodCastItems(parentMediaId);
            long lastUpdate = getLastUpdatedTime(mContext, parentMediaId);
            // Stale after half a day. For example, a channel fetched 13 hours ago returns its
            // cached items now and starts a background refresh.
            if (System.currentTimeMillis() - lastUpdate > DateUtils.DAY_IN_MILLIS / 2) {
                fetchPodcastItemAsync(parentMediaId);
            }

            return items;
        }

        return new ArrayList<>();
    }

    /**
     * Method to find the metadata from the MediaID.
     */
    @Override
    public MediaMetadataCompat getMusic(String mediaId) {

        if (TextUtils.isEmpty(mediaId)) {
            return null;
        }
        if (LIVE_RADIO_MEDIAID.equals(mediaId)) {
            return getRadioMetadata().metadata;
        }

        if (AD_HOC_MEDIAID.equals(mediaId)) {
            return getAdHocMetadata().metadata;
        }

        // SAVED entries are read again from the stored downloads. A SAVED id with no match gives
        // null.
        if (mediaId.startsWith(SAVED)) {
            // Reloads the downloaded list first, so recently downloaded items can be found.
            getAllDownloaded();
            List<MutableMediaMetadata> mediaMetadatas = mMetaDataByTitle.get(SAVED);
            for (MutableMediaMetadata mediaMetadata : mediaMetadatas) {
                if (mediaMetadata.trackId.equals(mediaId)) {
                    return mediaMetadata.metadata;
                }
            }
            return null;
        }
        // The id must contain '$'. Until its parent list is cached by a browse, it gives null.
        String titleKey = mediaId.substring(0, mediaId.lastIndexOf("$"));
        List<MutableMediaMetadata> mediaMetadatas = mMetaDataByTitle.get(titleKey);
        if (mediaMetadatas == null) {
            return null;
        }
        for (MutableMediaMetadata mediaMetadata : mediaMetadatas) {
            if (mediaMetadata.trackId.equals(mediaId)) {
                LOGD(TAG, "playing source:" + mediaMetadata.metadata.getString(UjyaaloRadioContentProvider.CUSTOM_METADATA_TRACK_SOURCE) + ":");
                return mediaMetadata.metadata;
            }
        }
        return null;
    }

    @Override
    public List<QueueItem> getPlayingQueue(String mediaId) {
        List<QueueItem> items = new ArrayList<>();
        // Queue ids are positions counted from 0 in list order; the radio and ad-hoc ids give a
        // one-item queue.
        if (LIVE_RADIO_MEDIAID.equals(mediaId)) {
            MutableMediaMetadata mutableMetadata = getRadioMetadata();
            LOGD(TAG, "Playing radio with url " + mutableMetadata.metadata.getString(CUSTOM_METADATA_TRACK_SOURCE));
            items.add(new QueueItem(mutableMetadata.metadata.getDescription(), 0));
            return items;
        }

        if (AD_HOC_MEDIAID.equals(mediaId)) {
            MutableMediaMetadata mutableMetadata = getAdHocMetadata();
            items.add(new QueueItem(mutableMetadata.metadata.getDescription(), 0));
            return items;
        }

        // A SAVED id yields a queue of every downloaded item, not only the chosen one.
        if (mediaId.startsWith(SAVED)) {
            int counter = 0;
            getAllDownloaded();
            List<MutableMediaMetadata> mediaMetadatas = mMetaDataByTitle.get(SAVED);
            for (MutableMediaMetadata mediaMetadata : mediaMetadatas) {
                items.add(new QueueItem(mediaMetadata.metadata.getDescription(), counter++));

            }
            return items;
        }

        // Same '$' split as getMusic; the queue is the whole cached channel, or empty if the
        // channel has not been browsed.
        String titleKey = mediaId.substring(0, mediaId.lastIndexOf("$"));

        List<MutableMediaMetadata> mediaMetadatas = mMetaDataByTitle.get(titleKey);
        if (mediaMetadatas == null) {
            return items;
        }

        int counter = 0;
        for (MutableMediaMetadata mediaMetadata : mediaMetadatas) {
            items.add(new QueueItem(mediaMetadata.metadata.getDescription(), counter++));

        }
        return items;
    }

    @Override
    public List<QueueItem> getPlayingQueueFromSearch(String queryStr) {
        // The query is ignored; search and random play both give the live radio queue.
        return getPlayingQueue(LIVE_RADIO_MEDIAID);
    }

    @Override
    public List<QueueItem> getRandomQueue() {
        return getPlayingQueue(LIVE_RADIO_MEDIAID);
    }

    /**
     * Method to get The root Media ID.
     *
     * @return the root ID.
     */
    @Override
    public String getRootMediaID() {
        return ROOT;
    }

    public void invalidateMetadata() {
        LOGD(TAG, "Updating radio metadata");
        // Clearing and then rebuilding at once picks up the stream URL currently stored by
        // RadioStreamUrl.
        mRadioMetadata = null;
        getRadioMetadata();
    }

    @Subscribe
    public void onSyncSuccess(KeyValueSyncCompleteEvent event) {
        LOGD(TAG, "on sync sucess" + event.getKeys());
        // Only syncs that include KEY release the waiter. The flag is set while holding the
        // monitor, so a waiter cannot miss the notify between its check and its wait.
        if (event.getKeys().contains(KEY)) {
            synchronized (podcastListWaitObject) {
                podcastListSynced = true;
                podcastListWaitObject.notifyAll();
            }
        }
    }

    @Subscribe
    public void onSyncWithError(KeyValueSyncCompleteWithErrorEvent event) {
        // An error also releases the waiter, which then reads whatever is stored, and the error is
        // passed on to the UI bus.
        if (event.getKeys().contains(KEY)) {
            synchronized (podcastListWaitObject) {
                podcastListSynced = true;
                podcastListWaitObject.notifyAll();
                BusProvider.getUIBusInstance().post(new RadioDataLoadErrorEvent(event.getErrorCode(), event.getErrorMessage()));
            }

        }
    }

    @Override
    public void refreshChildrenIfRequired(String id) {
        // Offline calls return early and leave the tracker unchanged.
        if (!NetUtil.isOnline(HamroApplication.getAppContext())) {
            return;
        }
        // An id is reloaded the first time it is seen, then only if more than four hours have
        // passed. The time is recorded when the async reload starts, not when it ends.
        if (POD_FETCH_TRACKER.containsKey(id)) {
            long last = POD_FETCH_TRACKER.get(id);
            if (System.currentTimeMillis() - last > 4 * DateUtils.HOUR_IN_MILLIS) {
                reloadChildren(id);
                POD_FETCH_TRACKER.put(id, System.currentTimeMillis());
            }
        } else {
            reloadChildren(id);
            POD_FETCH_TRACKER.put(id, System.currentTimeMillis());
        }
    }

    public void refreshPodCast(String titleKey) {
        if (TextUtils.isEmpty(titleKey)) {
            return;
        }
        // Matches the channel by the title after the last '$', refetches its feed, and drops only
        // the cached browse items; mMetaDataByTitle keeps the old metadata until the next browse
        // rebuilds both maps.
        String title = titleKey.substring(titleKey.lastIndexOf("$") + 1);
        if (podCastChannels == null) {
            getAllPodCast();
        }
        for (PodcastChannel channel : podCastChannels) {
            if (title.equals(channel.getTitle())) {
                fetchPodcastItems(titleKey, channel);
                mItemsByTitle.remove(titleKey);
                break;
            }
        }
    }

    @Override
    public void reloadChildren(final String parentMediaId) {
        LOGD(TAG, "Reload Childred: " + parentMediaId);
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {

                // For PODCAST, the channel list is synced while this background thread waits, then
                // swapped for the freshly read one.
                if (PODCAST.equals(parentMediaId)) {
                    fetchPodcastList();
                    podCastChannels = new CopyOnWriteArrayList<>(loadPodcastFromDB());
                }

                if (parentMediaId.startsWith(PODCAST_CHANNEL)) {
                    refreshPodCast(parentMediaId);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Call the listener
                if (mUpdatelistener != null) {
                    mUpdatelistener.onMediaContentUpdated(parentMediaId);
                }
            }
        }.execute(parentMediaId);

    }

    /**
     * Read each time getAdHocMetadata builds metadata, so the values apply to the next browse or
     * play of AD_HOC_MEDIAID.
     */
    public void setAdHocMediaDetail(String title, String subtitle, String source) {
        mAdHocMediaTitle = title;
        mAdHocMediaSubtitle = subtitle;
        mAdHocMediaSource = source;
    }

    public void setContext(Context context) {
        // Later key-value store and preference access in this instance uses this context.
        this.mContext = context;

    }

    @Override
    public void setMediaContentUpdateListener(MediaContentUpdateListener listener) {
        // Only one listener is kept: a new call replaces it, and null stops notifications.
        mUpdatelistener = listener;
    }
}
