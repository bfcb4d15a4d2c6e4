package com.sellavel.election.nepalelection2074;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.norvofen.common.HamroApplication;
import com.norvofen.common.util.AppConfig;
import com.sellavel.election.nepalelection2074.models.Sharable;

/**
 * The election section's servers, key-value keys, deep links and share links.
 */
public class ElectionDetails {
    private static final String KV_URL = "https://election-backend.example/_ah/api/keyvalue/v1/keys";
    private static final String TICKER_URL = "https://election-backend.example/election/ticker";
    private static final String SHARE_URL = "https://vote.portal-one.example/";
    private static final String DEEP_LINK_BASE = "ujyaalo://app/election/legislative/";
    private static final String COOP_APP_URL = "https://play.google.com/store/apps/details?id=com.norvofen";
    /**
     * Every key that getKey builds starts with this prefix, followed by underscores.
     */
    private static final String KEY_PREFIX = "election2074";
    private static final String TABLE_NAME = "election_2074";

    /**
     * Joins the parts to the key-value key, e.g. ("districts", 5, "HOR", "result") gives
     * election2074_districts_5_HOR_result.
     */
    public static String getKey(Object... parts) {
        // Parts are joined by their toString, so a null part appears as "null".
        StringBuilder key = new StringBuilder(KEY_PREFIX);
        for (Object part : parts) {
            key.append('_').append(part);
        }
        return key.toString();
    }

    public static String getKVUrl() {
        return AppConfig.url(KV_URL);
    }

    /**
     * The newest count tickers; with a cursor, the page after it.
     */
    public static String generateTickerFetchUrl(int count, String cursor) {
        // Uri.Builder encodes the parameters, so the cursor needs no escaping. An empty or null
        // cursor asks for the first page.
        Uri.Builder builder = Uri.parse(AppConfig.url(TICKER_URL)).buildUpon()
                .appendQueryParameter("count", String.valueOf(count));
        if (!TextUtils.isEmpty(cursor)) {
            builder.appendQueryParameter("cursor", cursor);
        }
        return builder.build().toString();
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static boolean shouldShowElection2074Result() {
        // Always true, so callers' result paths are always taken.
        return true;
    }

    public static Sharable generateGenericSharable() {
        return new Sharable().setUrl(SHARE_URL);
    }

    /**
     * The share link of a page: the slug, and the id after it when given.
     */
    public static Sharable generateGenericSharable(String slug, Object... id) {
        // The slug is appended with no slash or encoding of its own. ("areas", 5) appends
        // "areas/5" to SHARE_URL.
        StringBuilder url = new StringBuilder(SHARE_URL).append(slug);
        for (Object part : id) {
            url.append('/').append(part);
        }
        return new Sharable().setUrl(url.toString());
    }

    public static void openCoopApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(COOP_APP_URL));
        // NEW_TASK is needed because the application context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            HamroApplication.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nothing can open the store page.
        }
    }

    public static void startDeepLinkEvent(Context context, String path) {
        startDeepLinkEvent(context, path, false);
    }

    public static void startDeepLinkEvent(Context context, String path, boolean newTask) {
        startDeepLinkEvent(context, path, newTask, false);
    }

    /**
     * Opens an election path such as "areas?area=5" as the link
     * ujyaalo://app/election/legislative/areas?area=5; a full link (with a scheme) is opened as it
     * is. A context that is no activity starts it in a new task.
     */
    public static void startDeepLinkEvent(Context context, String path, boolean newTask, boolean isParentCard) {
        // A null path does nothing.
        if (path == null) {
            return;
        }
        Uri uri = Uri.parse(path);
        // A path with no scheme counts as relative to DEEP_LINK_BASE.
        if (uri.getScheme() == null) {
            uri = Uri.parse(DEEP_LINK_BASE + path);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if ("ujyaalo".equals(uri.getScheme())) {
            // The app's own links resolve only within this package, so no other app is offered
            // them.
            intent.setPackage(context.getPackageName());
        }
        // isParentCard forces a new task just as newTask does.
        if (newTask || isParentCard || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No screen takes the link.
        }
    }
}
