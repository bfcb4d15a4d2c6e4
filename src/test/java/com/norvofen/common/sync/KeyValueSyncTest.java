/*
 * Tests the key-value sync path end to end under Robolectric. A local HTTP server from Host.serve
 * exposes files from a temporary folder. The sync tracker or KeyValueUtil then requests keys, and
 * the tests wait on events collected by Host.Events to check what was stored, what loaders post
 * and which keys stay marked as syncing. The tracker is a singleton shared across tests, so each
 * sync test also checks that the keys it used are released.
 */
package com.norvofen.common.sync;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvofen.common.model.Pair;
import com.norvofen.common.sync.event.KeyValueDBLoadEvent;
import com.norvofen.common.sync.event.KeyValueSyncCompleteEvent;
import com.norvofen.common.sync.event.KeyValueSyncCompleteWithErrorEvent;
import com.norvofen.common.sync.event.KeyValueSyncStartEvent;
import com.norvofen.common.sync.event.KeyValueUpdatedEvent;
import com.sellavel.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyValueSyncTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects posted events for the test: await blocks until one of the given class arrives, find
     * only looks at those already seen, and clearing seen starts a fresh window.
     */
    private final Host.Events events = new Host.Events();
    private HttpServer server;

    @After
    public void tearDown() {
        events.close();
        // The server is null when a test stopped it itself and cleared the field, as the
        // server-down test does.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void syncStoresNewerValuesAndLoadsThemOnTheMainThread() throws Exception {
        File kv = data.newFolder("kv");
        // The file's bytes are the value the sync is expected to store for the key, as the
        // assertions below check.
        Files.write(new File(kv, "ujyaalo_sms").toPath(), "<p>SMS</p>".getBytes("UTF-8"));
        server = Host.serve(data.getRoot());

        KeyValueSyncTracker.getInstance().autoSyncKeys(app, new String[]{"ujyaalo_sms"});
        assertNotNull(events.await(KeyValueSyncCompleteEvent.class));
        KeyValueAdaptor adaptor = new KeyValueAdaptor(app);
        assertEquals("<p>SMS</p>", adaptor.getValue("ujyaalo_sms"));
        long stored = adaptor.getLastUpdated(new String[]{"ujyaalo_sms"}).get(0).getSecond();
        // The stored timestamp equals the served file's modification time, so it comes from the
        // server's reply and not from the device clock.
        assertEquals(new File(kv, "ujyaalo_sms").lastModified(), stored);

        // The loader reads the key from storage, decodes it with the class given in the array, and
        // posts a KeyValueDBLoadEvent carrying the request id "sms" and a key/value pair.
        new KeyValueMultiLoader(app, new Class[]{String.class}, "sms").execute("ujyaalo_sms");
        KeyValueDBLoadEvent loaded = events.await(KeyValueDBLoadEvent.class);
        assertEquals("sms", loaded.getRequestId());
        Pair<String, Object> pair = loaded.getData().get(0);
        assertEquals("ujyaalo_sms", pair.getFirst());
        assertEquals("<p>SMS</p>", pair.getSecond());

        // Clearing the recorded events lets the await and find below see only what the second sync
        // posts.
        events.seen.clear();
        // A forced update of an unchanged key still completes, but it posts no
        // KeyValueUpdatedEvent and leaves the stored timestamp as it was, because the served file
        // is not newer.
        KeyValueUtil.requestKeyUpdate(app, "ujyaalo_sms", true);
        assertNotNull(events.await(KeyValueSyncCompleteEvent.class));
        assertNull(events.find(KeyValueUpdatedEvent.class));
        assertEquals(stored, (long) adaptor.getLastUpdated(new String[]{"ujyaalo_sms"}).get(0).getSecond());
        assertFalse(KeyValueSyncTracker.getInstance().isKeyBeingSync("ujyaalo_sms"));
    }

    @Test
    public void autoSyncFetchesOnlyKeysThatAreDueAndOnlyOnline() throws Exception {
        File kv = data.newFolder("kv");
        Files.write(new File(kv, "radioStation_ujyaalo_programs").toPath(), "[]".getBytes("UTF-8"));
        server = Host.serve(data.getRoot());
        String[] keys = {"radioStation_ujyaalo_programs"};

        // With no active network, autoSyncKeys must not start a sync; settle runs any queued work
        // so that the missing start event proves something.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        KeyValueSyncTracker.getInstance().autoSyncKeys(app, keys);
        Host.settle();
        assertNull(events.find(KeyValueSyncStartEvent.class));

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        KeyValueSyncTracker.getInstance().autoSyncKeys(app, keys);
        assertNotNull(events.await(KeyValueSyncCompleteEvent.class));
        events.seen.clear();
        // Called again right after a successful sync, the key is not yet due, so no start event
        // follows even though the device is online.
        KeyValueSyncTracker.getInstance().autoSyncKeys(app, keys);
        Host.settle();
        assertNull(events.find(KeyValueSyncStartEvent.class));
    }

    @Test
    public void syncWithTheServerDownReportsCode100AndFreesTheKeys() throws Exception {
        // Starting and then stopping the server leaves a port nothing listens on; clearing the
        // field keeps tearDown from stopping it a second time.
        server = Host.serve(data.getRoot());
        server.stop(0);
        server = null;

        KeyValueUtil.requestKeyUpdate(app, new String[]{"online_radio_stream"}, true);
        KeyValueSyncCompleteWithErrorEvent error = events.await(KeyValueSyncCompleteWithErrorEvent.class);
        // A failed request reports KV_UPDATE_EXCEPTION_CODE (the 100 in the test name) and passes
        // on the user-initiated flag given as true above; the key is released and nothing is
        // stored.
        assertEquals(KeyValueUpdateService.KV_UPDATE_EXCEPTION_CODE, error.getErrorCode());
        assertEquals(true, error.isUserInitiated());
        assertFalse(KeyValueSyncTracker.getInstance().isKeyBeingSync("online_radio_stream"));
        assertNull(new KeyValueAdaptor(app).getValue("online_radio_stream"));
    }

    @Test
    public void loaderPostsEmptyValueForAStoredValueOfAnotherShape() {
        // A JSON array is stored where the loader expects a KeyValue object, so the loader posts
        // EmptyValue instead of a value.
        new KeyValueAdaptor(app).put("shape", "[1,2]");
        new KeyValueLoader<>(app, KeyValue.class).execute("shape");
        assertNotNull(events.await(KeyValueLoader.EmptyValue.class));
    }

    @Test
    public void keysTheServerLeavesOutAreFreedForLaterSyncs() throws Exception {
        server = Host.serve(data.getRoot());
        server.createContext("/partial", exchange -> {
            // 11 is the exact byte length of the body written on the next line.
            exchange.sendResponseHeaders(200, 11);
            exchange.getResponseBody().write("{\"list\":[]}".getBytes("UTF-8"));
            exchange.close();
        });
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/partial";
        // The overload with a base URL sends the request to the /partial context, whose reply
        // names none of the requested keys; the tracker must still release them.
        KeyValueUtil.requestKeyUpdate(app, new String[]{"left_out"}, base, true);
        assertNotNull(events.await(KeyValueSyncCompleteEvent.class));
        assertFalse(KeyValueSyncTracker.getInstance().isKeyBeingSync("left_out"));
    }
}
