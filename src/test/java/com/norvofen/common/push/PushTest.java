/*
 * Tests the push code under Robolectric against a local server rooted at a temporary folder.
 * Messages go to a fresh MyGcmListenerService and are checked through the shadow
 * NotificationManager. Sync messages and saved rows are checked through RTDBDataAccessHelper, and
 * registration through the bodies the server records under posted/. Syncing and registration
 * finish asynchronously, so the tests poll with Host.runUntil.
 */
package com.norvofen.common.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.norvofen.common.rtdb.Data;
import com.norvofen.common.rtdb.RTDBDataAccessHelper;
import com.norvofen.common.rtdb.RTDBRef;
import com.sellavel.Host;
import com.sellavel.ShadowJobSchedulerRunningWork;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * As the tests use it, a reply to a POST sits beside this path with a .post suffix, and posted
     * bodies are stored under posted/ plus the path, numbered from 1.
     */
    private static final String INSTALLATIONS = "_ah/api/installation/v1/installations";
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The app's own registration at start runs before this test's server is set, not after.
        ShadowJobSchedulerRunningWork.awaitWork();
        // Clearing the PushManager singleton makes each test start from a new instance.
        ReflectionHelpers.setStaticField(PushManager.class, "sInstance", null);
        server = Host.serve(data.getRoot());
    }

    @After
    public void tearDown() {
        // Stopping the server frees it for the next test's server.
        server.stop(0);
    }

    private void receive(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("/topics/broadcast");
        // Arguments alternate key and value, so they must come in pairs.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each call builds a new service and hands the message straight to onMessageReceived.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived(message.build());
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void messagePostsNotificationThatOpensItsDeepLink() {
        receive("title", "Budget passed", "message", "Parliament passed the budget", "link", "sellavel.com/news/budget");

        // A general message is posted under id 11235. Its tap opens its link as an ACTION_VIEW
        // deep link, with the link appended to a fixed prefix.
        Notification notification = notifications().getNotification(11235);
        assertEquals("Budget passed", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Parliament passed the budget", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("ujyaalo://app/link/sellavel.com/news/budget", tap.getDataString());
    }

    @Test
    public void quizMessagesObeyTheQuizSettingAndOthersTheNotificationSetting() {
        receive("title", "New quiz", "link", "quiz/12");
        // A link starting with quiz/ is posted under id 11234 and gets a different prefix from
        // other links.
        Notification quiz = notifications().getNotification(11234);
        assertEquals("ujyaalo://app/quiz/12", shadowOf(quiz.contentIntent).getSavedIntent().getDataString());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With QUIZ_NOTIFY false, the quiz message posts nothing while the news message still
        // posts under 11235.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("QUIZ_NOTIFY", false).commit();
        receive("title", "Another quiz", "link", "quiz/13");
        receive("title", "News", "link", "news/1");
        assertNull(notifications().getNotification(11234));
        assertNotNull(notifications().getNotification(11235));

        // With showNotification false, no message posts anything, so the count after cancelAll
        // stays 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showNotification", false).commit();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        receive("title", "More news", "link", "news/2");
        assertEquals(0, notifications().size());
    }

    @Test
    public void syncMessageSyncsThatPathInsteadOfNotifying() throws Exception {
        File path = new File(data.getRoot(), "_ah/api/data/v1/data");
        path.mkdirs();
        // This served file answers the sync request for the "/quiz" path.
        Files.write(new File(path, "quiz").toPath(),
                "{\"path\":\"/quiz\",\"values\":[],\"lastModified\":1700000000000}".getBytes(StandardCharsets.UTF_8));

        // Before the message no update time is stored, so the read gives 0.
        assertEquals(0, new RTDBDataAccessHelper().getLastUpdated(app, "/quiz"));
        // A sync key makes the message sync that path and post no notification, even though it has
        // a title.
        receive("title", "Sync", "sync", "/quiz");

        assertTrue(Host.runUntil(() -> new RTDBDataAccessHelper().getLastUpdated(app, "/quiz") == 1700000000000L));
        assertEquals(0, notifications().size());
    }

    @Test
    public void syncedRowsKeepTheirLastModifiedTime() throws Exception {
        File path = new File(data.getRoot(), "_ah/api/data/v1/data");
        path.mkdirs();
        Files.write(new File(path, "polls").toPath(), ("{\"path\":\"/polls\",\"lastModified\":1700000000000,\"values\":"
                + "[{\"data_path\":\"/polls\",\"objectId\":\"p1\",\"lastModified\":1700000000000}]}").getBytes(StandardCharsets.UTF_8));
        receive("sync", "/polls");

        assertTrue(Host.runUntil(() -> !new RTDBDataAccessHelper().list(app, "/polls").isEmpty()));
        // The synced row keeps the lastModified sent for it by the server.
        assertEquals(Long.valueOf(1700000000000L), new RTDBDataAccessHelper().list(app, "/polls").get(0).getLastModified());
    }

    @Test
    public void savedRowIsAddedOnTheServerAndThenMarkedSynced() throws Exception {
        // save stores the row locally as needing sync, and the push code then posts it to the
        // server.
        new RTDBRef("/notes").save("{\"text\":\"Namaste\"}");

        File posted = new File(data.getRoot(), "posted/_ah/api/data/v1/data/notes");
        // The wait ends when a body has been posted and no modified rows remain, meaning the row
        // was marked synced.
        assertTrue(Host.runUntil(() -> posted.list() != null && new RTDBDataAccessHelper().listModified(app).isEmpty()));
        String body = new String(Files.readAllBytes(new File(posted, "1").toPath()), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("Namaste"));
        List<Data> rows = new RTDBDataAccessHelper().list(app, "/notes");
        assertEquals(1, rows.size());
        assertFalse(rows.get(0).isSyncRequired());
    }

    @Test
    public void registrationPostsTheInstallationStoresTheReplyAndSubscribesTopics() throws Exception {
        File reply = new File(data.getRoot(), INSTALLATIONS + ".post");
        reply.getParentFile().mkdirs();
        Files.write(reply.toPath(), "{\"id\":42,\"deviceType\":\"Android\",\"deviceToken\":\"from-server\"}".getBytes(StandardCharsets.UTF_8));

        PushManager.getInstances().init(app, "sender");

        // The installation id stays null until the server's reply is stored.
        assertTrue(Host.runUntil(() -> PushManager.getInstances().getCurrentInstallation().getId() != null));
        assertEquals(42L, (long) PushManager.getInstances().getCurrentInstallation().getId());
        // The stored installation carries the server's deviceToken, so the reply has replaced the
        // local copy.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getString(PushManager.CURRENT_INTALLATION_KEY, "").contains("from-server"));
        String posted = new String(Files.readAllBytes(new File(data.getRoot(), "posted/" + INSTALLATIONS + "/1").toPath()), StandardCharsets.UTF_8);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The posted body carries the app's own Firebase token, not the token from the reply.
        assertTrue(posted, posted.contains("\"deviceToken\":\"" + token + "\""));
        assertTrue(posted, posted.contains("\"appName\":\"com.sellavel\""));
        assertTrue(Host.runUntil(() -> topics().contains("/topics/broadcast") && topics().contains("/topics/quiz")));
    }

    @Test
    public void newTokenIsRegisteredAgain() throws Exception {
        PushManager.getInstances().init(app, "sender");
        File posted = new File(data.getRoot(), "posted/" + INSTALLATIONS);
        // The first init posts exactly one installation.
        assertTrue(Host.runUntil(() -> posted.list() != null && posted.list().length == 1));

        // A new token triggers a second post that carries it.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onNewToken("token-2");

        assertTrue(Host.runUntil(() -> "token-2".equals(PushManager.getInstances().getCurrentInstallation().getDeviceToken())
                && posted.list().length == 2));
        assertTrue(new String(Files.readAllBytes(new File(posted, "2").toPath()), StandardCharsets.UTF_8).contains("token-2"));
    }

    @Test
    public void initRegistersAgainOnlyWhenAskedOrTheVersionChanged() throws Exception {
        PushManager.getInstances().init(app, "sender");
        File posted = new File(data.getRoot(), "posted/" + INSTALLATIONS);
        assertTrue(Host.runUntil(() -> posted.list() != null && posted.list().length == 1));

        // A second init with nothing changed posts nothing more.
        PushManager.getInstances().init(app, "sender");
        Host.settle();
        assertEquals(1, posted.list().length);

        // resendInstallation makes the next init register again, giving a second posted body.
        PushManager.getInstances().resendInstallation();
        PushManager.getInstances().init(app, "sender");
        assertTrue(Host.runUntil(() -> posted.list().length == 2));
        assertFalse(new String(Files.readAllBytes(new File(posted, "1").toPath()), StandardCharsets.UTF_8).contains("\"requireSync\":true"));
    }

    @SuppressWarnings("unchecked")
    private static Set<String> topics() {
        return (Set<String>) ReflectionHelpers.getField(FirebaseMessaging.getInstance(), "topics");
    }
}
