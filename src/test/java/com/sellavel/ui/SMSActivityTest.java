/*
 * Checks SMSActivity under Robolectric against a local HttpServer that Host.serve starts over a
 * temporary folder holding one HTML page. Each test writes the page with page(), starts the
 * server, builds the activity and polls its views with Host.runUntil until the expected text or
 * view state appears. The first test rewrites the page and triggers a refresh to see the new text.
 * The second builds the activity with the server stopped, then restarts a server on the same port
 * before pressing retry, and tearDown stops whichever server the field holds last.
 */
package com.sellavel.ui;

import android.view.View;
import android.widget.TextView;

import com.norvofen.common.util.LanguageUtility;
import com.sellavel.Host;
import com.sellavel.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SMSActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Every call overwrites the same file, so writing again is how a test changes what the server
     * returns; the modification time is set after the bytes because Files.write would otherwise
     * leave the current time.
     */
    private File page(String html, long modified) throws Exception {
        File file = new File(data.getRoot(), "kv/ujyaalo_sms");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), html.getBytes("UTF-8"));
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void showsTheServersPageRefreshesOnPullAndKeepsTheUnfilledBannerHidden() throws Exception {
        page("<p>Toll free 1660</p>", 1_000_000L);
        server = Host.serve(data.getRoot());

        SMSActivity activity = Robolectric.buildActivity(SMSActivity.class).setup().get();
        TextView content = activity.findViewById(R.id.content);
        assertTrue(Host.runUntil(() -> content.getText().toString().contains("Toll free 1660")));
        assertTrue(activity.findViewById(R.id.toolbar_actionbar).isShown());
        assertNotNull(activity.getSupportActionBar());
        assertEquals(0, activity.findViewById(R.id.ad_slot).getHeight());

        // The new page gets a later modification time, 2,000,000 ms against 1,000,000 ms, so the
        // file's date moves forward along with its content.
        page("<p>IVR 1618</p>", 2_000_000L);
        HtmlContentViewerFragment fragment = (HtmlContentViewerFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        fragment.onRefresh();
        assertTrue(Host.runUntil(() -> content.getText().toString().contains("IVR 1618")));
    }

    @Test
    public void serverDownShowsNoConnectionAndRetryLoadsOnceItIsBack() throws Exception {
        page("<p>Toll free 1660</p>", 1_000_000L);
        server = Host.serve(data.getRoot());
        int port = server.getAddress().getPort();
        // Only the port is kept: with the server stopped before the activity is built, its first
        // load fails and the empty state shows.
        server.stop(0);

        SMSActivity activity = Robolectric.buildActivity(SMSActivity.class).setup().get();
        View emptyState = activity.findViewById(R.id.emptyStateView);
        assertTrue(Host.runUntil(emptyState::isShown));
        activity.findViewById(R.id.emptyStateButton).performClick();
        String noConnection = LanguageUtility.getLocalizedString(activity, R.string.error_msg_no_connection);
        assertTrue(Host.runUntilShown(activity.getWindow().getDecorView(), noConnection));

        // Restarted on the saved port, so the retry reaches the same address the first load failed
        // on.
        server = stubs.server.StubServer.start(port, data.getRoot());
        Host.withText(activity.getWindow().getDecorView(), "RETRY").performClick();
        TextView content = activity.findViewById(R.id.content);
        assertTrue(Host.runUntil(() -> content.getText().toString().contains("Toll free 1660")));
        assertTrue(Host.runUntil(() -> !emptyState.isShown()));
    }
}
