/*
 * Decides which keys are due for a server refresh and tracks keys that are in the middle of a sync
 * or were changed by the last one. A single eagerly built instance holds three concurrent maps:
 * keys in progress, recently updated keys, and per-key SyncFrequency rules. autoSyncKeys skips
 * keys in progress, tests each other key with updateRequiredForKey against the last-update time
 * kept in PrefUtils, and passes the due keys to KeyValueUtil.requestKeyUpdate. The update service
 * later clears the in-progress mark and, when asked, stores a new last-update time.
 */
package com.norvofen.common.sync;

import android.content.Context;

import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.LogUtils;
import com.norvofen.common.util.NetUtil;
import com.norvofen.common.util.PrefUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * This is the main class responsible to tracking sync required / sync progress state for the keys.
 * This is mainly responsible for firing key update (wether to do sync of keys or not).
 */
public class KeyValueSyncTracker {

    private static KeyValueSyncTracker s_instances = new KeyValueSyncTracker();
    /**
     * Used as sets: only true is ever stored and only key presence is checked.
     */
    public ConcurrentHashMap<String, Boolean> inProgress = new ConcurrentHashMap<String, Boolean>();
    public ConcurrentHashMap<String, Boolean> recentlyUpdate = new ConcurrentHashMap<String, Boolean>();
    /**
     * Contains frequency of update required for each keys.
     * Key is the bucket name(key) and value contains frequency and cutt-off time of check for the bucket.
     */
    public ConcurrentHashMap<String, SyncFrequency> mSyncFrequencyTable = new ConcurrentHashMap<>();

    /**
     * Milliseconds of the last autoSyncAllKeys run; it starts at 0, so the first call goes
     * through.
     */
    private long lastAutoSyncTime;
    private final String TAG = LogUtils.makeLogTag("KeyValueTracker");

    private KeyValueSyncTracker() {
        // Frequencies are in minutes: 24 for the first two keys and 1440 for the last. Only the
        // first has a cut-off, 0:40, in the default time zone.
        registerUpdateFrequency("photo_album_Ecards", 24, "0:40", null);
        registerUpdateFrequency("LS_SCHEDULE", 24, null, null);
        registerUpdateFrequency("online_radio_stream", (int) TimeUnit.DAYS.toMinutes(1), null, null);
    }

    public static KeyValueSyncTracker getInstance() {
        return s_instances;
    }

    /**
     * A key is due once more than its frequency has passed since its stored last update;
     * unregistered keys use 1440 minutes, which is 86,400,000 ms. Before that, only a registered
     * cut-off can make a key due: the cut-off must have passed today, and the last update must be
     * on another day of the month or before the cut-off.
     */
    private boolean updateRequiredForKey(Context context, String key) {
        SyncFrequency syncFrequency = mSyncFrequencyTable.get(key);
        long defaultMinute = 24 * 60;
        if (syncFrequency != null) {
            defaultMinute = syncFrequency.frequencyInMinute;
        }
        long now = System.currentTimeMillis();
        long lastUpdated = PrefUtils.getLastUpdatedTime(context, key);
        long updateFrequency = defaultMinute * 60000;
        LogUtils.LOGD(TAG, key + " last updated " + new Date(lastUpdated) + " next update " + new Date(lastUpdated + updateFrequency));
        if (now - lastUpdated > updateFrequency) {
            return true;
        }

        if (syncFrequency == null || syncFrequency.cutOfTime == null) {
            return false;
        }
        GregorianCalendar calenderNow = new GregorianCalendar();
        GregorianCalendar calenderLastUpdated = new GregorianCalendar();
        // With no zone both calendars use the default zone; an unknown zone ID makes TimeZone fall
        // back to GMT.
        if (syncFrequency.timeZone != null) {
            calenderNow.setTimeZone(TimeZone.getTimeZone(syncFrequency.timeZone));
            calenderLastUpdated.setTimeZone(TimeZone.getTimeZone(syncFrequency.timeZone));
        }
        calenderLastUpdated.setTimeInMillis(lastUpdated);
        //If there is cut-off time then check program for the keys that needs to be updated if cut-off time has passed.
        String cutOffTime = syncFrequency.cutOfTime;
        // The cut-off must be H:mm, so "0:40" gives 0*60+40 = 40 minutes past midnight; a string
        // without a colon or with non-digits throws here.
        String hrMn[] = cutOffTime.split(":");
        int hr = Integer.parseInt(hrMn[0]);
        int mn = Integer.parseInt(hrMn[1]);
        int cutOffInMn = hr * 60 + mn;
        LogUtils.LOGD(TAG, "TIME NOW IS :" + calenderNow.get(GregorianCalendar.HOUR_OF_DAY) + ":" + calenderNow.get(GregorianCalendar.MINUTE));
        // Example for cut-off 0:40: at 0:30 now is 30, below 40, so the key is not due. At 0:50
        // with a last update at 0:10 the same day, 40 > 10, so it is due; with a last update at
        // 0:45 it is not.
        if (cutOffInMn > calenderNow.get(GregorianCalendar.HOUR_OF_DAY) * 60 + calenderNow.get(GregorianCalendar.MINUTE)) {
            LogUtils.LOGD(TAG, "Cut Off time hasn't happened now.");
            return false;
        } else {
            LogUtils.LOGD(TAG, "Cut Off time has passed.");
            if (calenderNow.get(GregorianCalendar.DAY_OF_MONTH) != calenderLastUpdated.get(GregorianCalendar.DAY_OF_MONTH)) {
                LogUtils.LOGD(TAG, "Last Updated date is differnt. Sync now.");
                return true;
            }
            LogUtils.LOGD(TAG, "Last updated IS :" + calenderLastUpdated.get(GregorianCalendar.HOUR_OF_DAY) + ":" + calenderLastUpdated.get(GregorianCalendar.MINUTE));
            //Check if cutoff time fell between last updated date and now.
            if (cutOffInMn <= calenderLastUpdated.get(GregorianCalendar.HOUR_OF_DAY) * 60 + calenderLastUpdated.get(GregorianCalendar.MINUTE)) {
                return false;
            } else {
                LogUtils.LOGD(TAG, "last updated time is less than cut-off. So lets do it.");
                return true;
            }
        }
    }

    /**
     * Stores the key among the recently updated keys if it was updated.
     */
    void addKeyInRecentlyUpdated(String key, boolean wasUpdated) {
        if (wasUpdated) {
            recentlyUpdate.put(key, true);
        }
    }

    void addKeyInSyncProgress(String key) {
        inProgress.put(key, true);
    }

    /**
     * Skipped offline or when the last run was 60,000 ms ago or less; otherwise every registered
     * key goes through the normal due check.
     */
    public void autoSyncAllKeys(Context context, String serverUrl) {
        if (!NetUtil.isOnline(context)) {
            return;
        }
        if (System.currentTimeMillis() - lastAutoSyncTime > 60000) {
            autoSyncKeys(context, mSyncFrequencyTable.keySet().toArray(new String[mSyncFrequencyTable.size()]), serverUrl);
            lastAutoSyncTime = System.currentTimeMillis();
        }
    }

    public void autoSyncKeys(Context context, String[] keys) {
        autoSyncKeys(context, keys, AppConfig.getKeyValueFetchUrl(), false);
    }

    public void autoSyncKeys(Context context, String[] keys, String serverUrl) {
        autoSyncKeys(context, keys, serverUrl, false);
    }

    /**
     * force skips the due check, but keys already in progress are still left out.
     */
    public void autoSyncKeys(Context context, String[] keys, String serverUrl, boolean force) {
        if (!NetUtil.isOnline(context)) {
            LogUtils.LOGD(TAG, "Not online. No point in doing autoSync");
            return;
        }
        List<String> tmpSyncAbleList = new ArrayList<>();
        for (String key : keys) {
            if (isKeyBeingSync(key)) {
                continue;
            }
            if (force) {
                tmpSyncAbleList.add(key);
                continue;
            }
            boolean syncRequired = updateRequiredForKey(context, key);
            LogUtils.LOGD(TAG, "Sync R: " + key + " -> " + syncRequired);
            if (syncRequired) {
                tmpSyncAbleList.add(key);
            }
        }
        // No request is made when no key is due.
        if (tmpSyncAbleList.size() > 0) {
            String array[] = new String[tmpSyncAbleList.size()];
            tmpSyncAbleList.toArray(array);
            KeyValueUtil.requestKeyUpdate(context, array, serverUrl, false);
        }
    }

    public boolean isKeyBeingSync(String key) {
        return inProgress.containsKey(key);
    }

    public boolean isKeyRecentlyUpdated(String key) {
        return recentlyUpdate.containsKey(key);
    }

    public void registerUpdateFrequency(String key, int syncFrequencyInMinute, String cutOffTime, String timeZone) {
        SyncFrequency syncFrequency = new SyncFrequency();
        syncFrequency.cutOfTime = cutOffTime;
        syncFrequency.frequencyInMinute = syncFrequencyInMinute;
        syncFrequency.key = key;
        syncFrequency.timeZone = timeZone;
        mSyncFrequencyTable.put(key, syncFrequency);
    }

    public void removeKeyFromRecentlyUpdated(String key) {
        recentlyUpdate.remove(key);
    }

    /**
     * When shouldUpdateLastUpdateTime is true, the current time becomes the key's last update, the
     * point from which updateRequiredForKey measures the frequency.
     */
    void removeKeyInSyncProgress(Context context, String key, boolean shouldUpdateLastUpdateTime) {
        inProgress.remove(key);
        if (shouldUpdateLastUpdateTime) {
            PrefUtils.setLastUpdatedTime(context, key, System.currentTimeMillis());
        }
    }


    /**
     * Simple pojo object to track update frquency and specific cut-off time
     */
    private static class SyncFrequency {
        String key;
        int frequencyInMinute;

        //Format HH:mm 20:40
        String cutOfTime;
        /**
         * Zone ID used for the cut-off check; null means the default zone.
         */
        String timeZone;
    }


}
