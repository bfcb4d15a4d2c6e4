/*
 * Receives deep-link intents, sends an analytics event for each, opens the screens the link asks
 * for, and finishes itself right after. onCreate and onNewIntent pass the intent's data URI to
 * openDeepLink. openDeepLink turns the query parameters into a Bundle, which it also keeps in
 * mBundle, and picks a handler by the first path segment: link, quiz, browser or election, with
 * the main news screen as the fallback. The link handler strips the app's own prefix to recover an
 * embedded web address. It then opens live radio, a story over the news list, or the main screen
 * followed by a browser view. Query values reach the started screens as intent extras: single
 * values as strings, repeated ones as string lists.
 */
package com.sellavel.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.AppLinks;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norvofen.common.HamroApplication;
import com.sellavel.election.nepalelection2074.area.ElectionAreaDetailActivity;
import com.sellavel.election.nepalelection2074.area.ElectionCurrentCountActivity;
import com.sellavel.election.nepalelection2074.area.ElectionDistrictDetailActivity;
import com.sellavel.election.nepalelection2074.area.ElectionDistrictListActivity;
import com.sellavel.election.nepalelection2074.area.ElectionStateListActivity;
import com.sellavel.election.nepalelection2074.candidate.ElectionCandidateDetailActivity;
import com.sellavel.election.nepalelection2074.feed.ElectionFeedActivity;
import com.sellavel.election.nepalelection2074.home.ElectionHomeActivity;
import com.sellavel.election.nepalelection2074.info.ElectionInfoActivity;
import com.sellavel.election.nepalelection2074.party.ElectionPartyDetailActivity;
import com.sellavel.election.nepalelection2074.party.ElectionPartyListActivity;
import com.sellavel.election.nepalelection2074.seat.ElectionSeatDetailActivity;
import com.sellavel.quiz.ui.QuizActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.norvofen.common.util.LogUtils.LOGD;
import static com.norvofen.common.util.LogUtils.LOGI;

/**
 * Every path through onCreate and onNewIntent ends in finish(), so any screen started here
 * outlives this activity.
 */
public class ParseDeepLinkActivity extends Activity {

    private static final String TAG = "ParseDeepLinkActivity";

    public static final String PATH_VIDEOS = "videos";
    public static final String PATH_PHOTOS = "photos";

    public static final String PATH_BIRTHDAY = "birthday";

    public static final String PATH_RADIO = "radio";

    public static final String PATH_RASHIFAL = "rashifal";

    public static final String PATH_QUIZ = "quiz";


    public static final String PATH_LOADSHEDDING = "loadshedding";

    public static final String PATH_SETTINGS = "settings";
    private static Map<String, String> mainTabs = new LinkedHashMap<>();
    /**
     * Options parsed from the current link's query; openDeepLink sets it before any handler runs,
     * and it is the same object passed to the quiz and election handlers.
     */
    private Bundle mBundle;

    /**
     * Routes a web address that was embedded in a link. The caller ignores the boolean, so false
     * only means an empty address or a thrown exception.
     */
    private boolean handle(Bundle extras, String url, List<String> paths) {
        LOGD("Deeplink", url);
        if (TextUtils.isEmpty(url))
            return false;
        try {
            // This test comes before the news test, so a live-radio address opens the player even
            // though its host would also pass the news-host check.
            if (url.contains("https://radio-site.example/live/")) {
                openRadio(extras);
                return true;
            } else if ((url.contains("news-portal.example") || url.contains("radio-site.example")) && convertLinkToDetailAPI(url) != null) {
                openNewsReaderActivity(extras, url, paths);
                return true;
            }
            // Any other address opens the main screen first. A web address then also gets a view
            // intent started on top of it; any other scheme stops at the main screen.
            openMainActivity(extras);
            Uri myIntentUri = Uri.parse(url);
            if (!isWebUri(myIntentUri)) {
                return true;
            }
            Intent webIntent = new Intent(Intent.ACTION_VIEW, myIntentUri);
            startActivity(webIntent);
            overridePendingTransition(0, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
    /**
     * A missing scheme counts as not web. The comparison ignores case, so "HTTPS" also passes.
     */
    private static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return scheme != null
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    /**
     * Receives the remainder of a browser link after the app prefix is removed. A non-web result
     * is dropped silently.
     */
    private void handleBrowserLink(String url){
        Uri uri = Uri.parse(url);
        if (!isWebUri(uri)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starts the view as a separate document in its own task rather than on top of this
        // activity's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
    }

    /**
     * Builds a back stack of election screens from the remaining path segments and the query
     * bundle. Party, district, state, area and candidate ids are parsed to long; seat and tab
     * values stay strings.
     */
    private void handleElectionLink(List<String> paths, Bundle bundle) {
        final List<Intent> intents = new ArrayList<>();
        // Only the presence of the "breakout" query key matters, not its value.
        boolean multiPane = bundle.containsKey("breakout");

        // The first segment is always consumed. Only "election" adds the election home as the root
        // screen. A link with no type segment has an empty type and opens nothing.
        String electionMainPath = paths.remove(0);
        if (electionMainPath.equals("election")) {
            Intent electionHomeIntent = new Intent(this, ElectionHomeActivity.class);
            intents.add(electionHomeIntent);
        }
        String electionType = paths.isEmpty() ? "" : paths.remove(0);
        // Any type other than "legislative" leaves the list unstarted, so such a link opens
        // nothing at all, not even the election home.
        if ("legislative".equals(electionType)) {
            LOGD(TAG, "Contains arguements:" + bundle.toString());
            while (!paths.isEmpty()) {
                String partEntry = paths.remove(0);
                // A segment that matches no case keeps -1, adds no screen, and the loop moves on
                // to the next segment.
                int pathEntryType = -1;
                switch (partEntry) {
                    case "parties":
                        pathEntryType = 0;
                        break;
                    case "districts":
                        pathEntryType = 1;
                        break;
                    case "states":
                        pathEntryType = 2;
                        break;
                    case "seats":
                        pathEntryType = 3;
                        break;
                    case "areas":
                        pathEntryType = 4;
                        break;
                    case "candidates":
                        pathEntryType = 5;
                        break;
                    case "current":
                        pathEntryType = 6;
                        break;
                    case "info":
                        pathEntryType = 7;
                        break;
                    case "news":
                        pathEntryType = 8;
                        break;
                }
                Intent pathIntent = null;
                switch (pathEntryType) {
                    // Example: the path election/legislative/parties with query party=5&seat=3
                    // builds [home, party list, party detail with party 5L and seat "3"]. Without
                    // "party", only the list is added.
                    case 0: // parties
                        Intent partyLandingIntent = new Intent(this, ElectionPartyListActivity.class);
                        intents.add(partyLandingIntent);
                        if(bundle.containsKey("party")){
                            pathIntent = new Intent(this, ElectionPartyDetailActivity.class);
                            pathIntent.putExtra("party", Long.parseLong(bundle.getString("party")));
                            if(bundle.containsKey("seat")){
                                pathIntent.putExtra("seat",bundle.getString("seat"));
                            }
                            intents.add(pathIntent);
                        }
                        break;
                    case 1: // districts
                        Intent districtListIntent = new Intent(this, ElectionDistrictListActivity.class);
                        // The state id filters the district list itself. The district id, when
                        // present, adds a detail screen above the list.
                        if(bundle.containsKey("state")){
                            districtListIntent.putExtra("state",Long.parseLong(bundle.getString("state")));
                        }
                        intents.add(districtListIntent);
                        if(bundle.containsKey("district")){
                            pathIntent = new Intent(this, ElectionDistrictDetailActivity.class);
                            pathIntent.putExtra("district",Long.parseLong(bundle.getString("district")));
                            if(bundle.containsKey("seat")) {
                                pathIntent.putExtra("seat", bundle.getString("seat"));
                            }
                            intents.add(pathIntent);
                        }
                        break;
                    case 2: // states
                        Intent stateLandingIntent = new Intent(this, ElectionStateListActivity.class);
                        intents.add(stateLandingIntent);
                        break;
                    case 3: // seats
                        // The seat screen is added whether or not a seat is given; "seat" only
                        // adds an extra.
                        pathIntent = new Intent(this, ElectionSeatDetailActivity.class);
                        if(bundle.containsKey("seat")){
                            pathIntent.putExtra("seat",bundle.getString("seat"));
                            intents.add(pathIntent);
                        }
                        else{
                            intents.add(pathIntent);
                        }
                        break;
                    case 4:
                        if(bundle.containsKey("area")) {
                            pathIntent = new Intent(this, ElectionAreaDetailActivity.class);
                            pathIntent.putExtra("area", Long.parseLong(bundle.getString("area")));
                            intents.add(pathIntent);
                        }
                        break;
                    case 5:
                        if(bundle.containsKey("candidate")){
                            pathIntent = new Intent(this, ElectionCandidateDetailActivity.class);
                            pathIntent.putExtra("candidate",Long.parseLong(bundle.getString("candidate")));
                            intents.add(pathIntent);
                        }
                        break;
                    case 6:
                        pathIntent = new Intent(this, ElectionCurrentCountActivity.class);
                        if(bundle.containsKey("seat")){
                            pathIntent.putExtra("seat",bundle.getString("seat"));
                            intents.add(pathIntent);
                        }
                        else{
                            intents.add(pathIntent);
                        }
                        break;
                    case 7:
                        pathIntent = new Intent(this, ElectionInfoActivity.class);
                        intents.add(pathIntent);
                        break;
                    case 8:
                        pathIntent = new Intent(this, ElectionFeedActivity.class);
                        if(bundle.containsKey("tab")){
                            pathIntent.putExtra("tab", bundle.getString("tab"));
                            intents.add(pathIntent);
                        }
                        else{
                            intents.add(pathIntent);
                        }
                        break;
                }

            }
            if (intents.isEmpty()) return;
            // With breakout, every collected screen starts as one stack, oldest at the bottom.
            // Otherwise only the last one starts; in the parties example that is the party detail
            // alone.
            if (multiPane) {
                startActivities(intents.toArray(new Intent[0]));
            } else {
                startActivity(intents.remove(intents.size() - 1));
            }
        }

    }

    /**
     * Opens the quiz screen marked as coming from a link. It switches to past-questions mode only
     * if a "past_questions" segment follows the first one.
     */
    private void handleQuizLink(List<String> path, Bundle bundle){
        Intent intent = new Intent(this, QuizActivity.class);
        intent.putExtra("from_link",true);
        // Drops the leading "quiz" segment so that only the segments after it are scanned.
        path.remove(0);
        for(String entry : path){
            if(entry.equals("past_questions")){
                // A missing "question" parameter gives an empty string, so the extra is always
                // present in past-questions mode.
                String questionUrl = bundle.getString("question","");
                intent.putExtra("past_questions",true);
                intent.putExtra("question",questionUrl);
                break;
            }
        }
        startActivity(intent);
    }

    /**
     * Returns true on every path; any failure inside a handler is caught or reported there.
     */
    private boolean openDeepLink(Uri targetUrl) {
        List<String> segments = new ArrayList<>();
        segments.addAll(targetUrl.getPathSegments());

        Bundle bundle = parseOptions(targetUrl);
        mBundle = bundle;
        for (String seg : segments) {
            LOGI("AppLink", "Seg:" + seg);
        }
        // A link with only a scheme and host opens the main screen with any query options
        // attached.
        if (segments.size() == 0) {
            LOGI("AppLink", "No Segment Found: open defualt Page");
            openMainActivity(mBundle);
            return true;
        }
        String mainRoute = segments.get(0);
        if ("link".equals(mainRoute)) {
            // The full link string is cut to an embedded address by removing the app prefix. For a
            // link of the form prefix/link/featured/news/ followed by a web address, the prefix
            // ends in featured/news/, so only the web address is left for handle().
            String obtained = targetUrl.toString();
            LOGD(TAG, "Obtained url: " + obtained);
            String featuredPath = "ujyaalo://app/link/featured/";

            // A "featured" link names the section in its third segment. A link with fewer segments
            // is handled as a plain one.
            if (segments.size() > 2 && TextUtils.equals(segments.get(1),"featured")){
                featuredPath += segments.get(2) +"/";
            }
            else{
                featuredPath = "ujyaalo://app/link/";
            }
            String removedUrl = obtained.replaceFirst(featuredPath, "");
            LOGD(TAG, "Handling url: " + removedUrl);
            handle(mBundle, removedUrl,segments);
        } else if ("quiz".equals(mainRoute)) {
            handleQuizLink(segments,bundle);
        } else if("browser".equals(mainRoute)){
            // Everything after the app's browser prefix is treated as the address to open.
            String url = targetUrl.toString().replaceFirst("ujyaalo://app/browser/","");
            handleBrowserLink(url);
        } else if ("election".equals(mainRoute)) {
            // An id that is not a number, or is given twice, opens nothing.
            try {
                handleElectionLink(segments,bundle);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        else{
            openMainActivity(mBundle);
        }
        return true;
    }

    /**
     * Starts the main news screen in a new document without animation. The extras are copied as
     * they are.
     */
    private void openMainActivity(Bundle extras) {
        Intent myNewIntent = new Intent(getApplicationContext(), UjyaaloNewsActivity.class);
        myNewIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (extras != null) {
            myNewIntent.putExtras(extras);
        }
        startActivity(myNewIntent);
        overridePendingTransition(0, 0);
    }

    /**
     * Starts the news list with a story screen on top of it, so going back from the story lands on
     * the list.
     */
    private void openNewsReaderActivity(Bundle extras, String url, List<String> segments) {
        Intent newsIntent = new Intent(getApplicationContext(), UjyaaloNewsActivity.class);
        LOGD(TAG, "Checking link " + url + " for correct section");
        // These segments belong to the whole deep link, not to the embedded address. Index 1 is
        // the word after "link" and index 2 the featured section name.
        if (segments.size() > 1 && "featured".equals(segments.get(1))) {
            LOGD(TAG, "Checking for segments " + segments);
            String sectionSign = segments.get(2);
            // Every featured link gets this category. The "deshparadesh-story" section replaces it
            // with another category and also sets the desh_pradesh flag.
            newsIntent.putExtra("active_category", "विशेष");
            if ("deshparadesh-story".equals(sectionSign)) {
                newsIntent.putExtra("desh_pradesh", "y");
                LOGD(TAG, "Added desh_pradesh to signature");
                newsIntent.putExtra("active_category", "समाचार");
            } else if ("deshpardesh-featured".equals(sectionSign)) {
                newsIntent.putExtra("desh_pradesh", "y");
                LOGD(TAG, "Added desh_pradesh to signature");
            }
        } else if (url.startsWith("https://news-portal.example/desh-pradesh") || url.startsWith("https://news-portal.example/desh-paradesh")) {
            newsIntent.putExtra("desh_pradesh", "y");
            LOGD(TAG, "Added desh_pradesh to signature");
        }
        else {
            LOGD(TAG, "Skipped desh_pradesh to signature");
        }
        // The extras are added after the category values, so a query parameter with the same key,
        // such as active_category, overrides them.
        if (extras != null) {
            newsIntent.putExtras(extras);
        }

        Intent storyIntent = new Intent(getApplicationContext(), UjyaaloStandAloneNewsDetailActivity.class);
        if (extras != null) {
            storyIntent.putExtras(extras);
        }
        // Set after the extras, so the embedded address wins over any "link" query parameter.
        storyIntent.putExtra("link", url);

        startActivities(new Intent[]{newsIntent, storyIntent});

        overridePendingTransition(0, 0);
    }

    /**
     * Opens the live radio screen in a new document with autoplay switched on.
     */
    private void openRadio(Bundle extras) {
        Intent myNewIntent = new Intent(getApplicationContext(), LiveRadioActivity.class);
        // The flag is shared static state, not an intent extra, so it is set before startActivity.
        LiveRadioFragment.SHOULD_AUTOPLAY = true;
        myNewIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (extras != null) {
            myNewIntent.putExtras(extras);
        }
        startActivity(myNewIntent);
        overridePendingTransition(0, 0);
    }


    /**
     * Example: ?party=3&seat=7 gives party "3" and seat "7" as strings. ?party=3&party=4 stores
     * party as a string list, so getString("party") later returns null.
     */
    private Bundle parseOptions(Uri targetUrl) {
        Bundle bundle = new Bundle();
        Map<String, List<String>> parameters = getQueryParameters(targetUrl);
        if (parameters == null) {
            return bundle;
        }
        Set<String> keys = parameters.keySet();
        for (String key : keys) {
            List<String> options = parameters.get(key);
            if (options.size() == 1) {
                bundle.putString(key, options.get(0));
            } else if (options.size() > 1) {
                ArrayList<String> args = new ArrayList<>();
                args.addAll(options);
                bundle.putStringArrayList(key, args);
            }
        }
        return bundle;
    }

    // Decoded query parameter names in order of appearance.
    private Set<String> getQueryParameterNames(Uri uri) {
        if (uri.isOpaque()) {
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        }

        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }

        Set<String> names = new LinkedHashSet<>();
        int start = 0;
        // Trace for a=1&b&a=2: the first pass reads "a" (end 3, separator 1), the second reads "b"
        // (separator 7 lies past end 5, so it becomes 5), and the third reads "a" again, which the
        // set drops. The result is a, b.
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            int separator = query.indexOf('=', start);
            // An '=' belonging to a later parameter, or no '=' at all, means this parameter has a
            // name but no value.
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = query.substring(start, separator);
            names.add(Uri.decode(name));

            // Move start past the next '&'.
            start = end + 1;
        } while (start < query.length());

        return Collections.unmodifiableSet(names);
    }

    /**
     * Maps each distinct name to all of its decoded values, in the order they appear. The map is
     * never null.
     */
    private Map<String, List<String>> getQueryParameters(Uri uri) {
        Map<String, List<String>> parameters = new LinkedHashMap<>();
        for (String key : getQueryParameterNames(uri)) {
            List<String> values = uri.getQueryParameters(key);
            parameters.put(key, values);
        }
        return parameters;
    }

    /**
     * Returns the story API address for a recognised story link, or null. A link ending in
     * story/123/some-title yields id 123, because everything from the first '/' after the id is
     * cut off.
     */
    private String convertLinkToDetailAPI(String url) {
        if (url.contains("example/story/")) {
            String id = url.replace("https://news-site.example/story/", "");
            if (id.contains("/")) {
                id = id.substring(0, id.indexOf("/"));
            }
            return "https://news-site.example/api/story/" + id;
        }
        if (url.contains("example/desh-pradesh/story/")) {
            String id = url.replace("https://news-site.example/desh-pradesh/story/", "");
            if (id.contains("/")) {
                id = id.substring(0, id.indexOf("/"));
            }
            return "https://news-site.example/api/desh-paradesh/story/" + id;
        }
        if (url.contains("example/desh-paradesh/story/")) {
            String id = url.replace("https://news-site.example/desh-paradesh/story/", "");
            if (id.contains("/")) {
                id = id.substring(0, id.indexOf("/"));
            }
            return "https://news-site.example/api/desh-paradesh/story/" + id;
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Acts only on intents that carry a data URI; any other start finishes at once.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }

        // The App Links target is used only as the analytics label; routing always uses the raw
        // data URI.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, intent);
        String targetUrlStr = "";
        if (targetUrl != null) {
            targetUrlStr = targetUrl.toString();
            Bundle applinkData = bolts.AppLinks.getAppLinkData(getIntent());
            Bundle refererApplinkData = applinkData.getBundle("referer_app_link");

            String fbaccesToken = applinkData.getString("fb_access_token");
            String referrer = applinkData.getString("referer");

        }

        sendEvent("ParseDeepLinkActivity", "new_intent",
                intent.getData().toString(), targetUrlStr, 1);

        // The routing runs first and finish() comes after it, so the started screens replace this
        // activity.
        openDeepLink(intent.getData());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that getIntent(), used below for the App Link data, returns
        // this new intent rather than the one that started the activity.
        setIntent(intent);
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }

        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, intent);
        String targetUrlStr = "";
        if (targetUrl != null) {
            targetUrlStr = targetUrl.toString();
            Bundle applinkData = bolts.AppLinks.getAppLinkData(getIntent());
            Bundle refererApplinkData = applinkData.getBundle("referer_app_link");

            String fbaccesToken = applinkData.getString("fb_access_token");
            String referrer = applinkData.getString("referer");

        }

        sendEvent("ParseDeepLinkActivity", "new_intent",
                intent.getData().toString(), targetUrlStr, 1);
        openDeepLink(intent.getData());
        finish();
    }

    /**
     * Sets the screen name to the category argument. The event's category, action, label and value
     * are then taken from the action, label, value and code arguments. Nothing is sent when no
     * tracker is available.
     */
    public void sendEvent(String category, String action, String label, String value, long code) {
        Tracker t = getTracker();
        if (t != null) {
            t.setScreenName(category);
            HitBuilders.EventBuilder eventBuilder =
                    new HitBuilders.EventBuilder();

            eventBuilder.setCategory(action);
            eventBuilder.setAction(label);
            eventBuilder.setLabel(value);
            eventBuilder.setValue(code);

            t.send(eventBuilder.build());
        }
    }

    /**
     * Requires the application object to be a HamroApplication; the cast fails for any other type.
     */
    private Tracker getTracker() {
        HamroApplication application = (HamroApplication) getApplication();
        return application.getDefaultTracker();
    }
}
