/*
 * Drives the Desh Pradesh tabs of NewsActivity against a local news server. It checks the
 * share-your-story form's validation, posting and error message, and the progress dialog across
 * recreation. It also checks that a featured story opens under its category, and that the inquiry
 * tab's spinners and answer page are filled. openTab starts the server and the activity, switches
 * the pager and returns that tab's fragment view. Every test must call openTab, because tearDown
 * uses controller and server without null checks.
 */
package com.norvofen.common.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvofen.common.R;
import com.norvofen.common.news.NewsData;
import com.sellavel.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeshPradeshFormsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private HttpServer server;
    private ActivityController<NewsActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop(0);
    }

    /**
     * The "desh_pradesh" extra opens the activity in this mode; jumping without smooth scrolling
     * and then settling makes the tab's fragment exist with a view before it is looked up by its
     * position tag.
     */
    private View openTab(int position) throws Exception {
        server = NewsData.serve(data.getRoot());
        controller = Robolectric.buildActivity(NewsActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)
                .putExtra("desh_pradesh", "y")).setup();
        ((ViewPager) controller.get().findViewById(R.id.news_pager)).setCurrentItem(position, false);
        Host.settle();
        return controller.get().getSupportFragmentManager().findFragmentByTag("DESH_PRADESH_FRAGMENT#" + position).getView();
    }

    /**
     * Fields are filled in the order name, country, comment, phone, email, and missing values
     * become empty strings, so each call overwrites the whole form. For example, send(form, "Ram")
     * leaves country empty, which produces the country error.
     */
    private static void send(View form, String... values) {
        int[] fields = {R.id.input_name, R.id.input_country, R.id.input_comment, R.id.input_phone, R.id.input_email};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(i < values.length ? values[i] : "");
        }
        form.findViewById(R.id.send).performClick();
    }

    @Test
    public void shareYourStoryChecksFieldsPostsTheFormAndThanks() throws Exception {
        View form = openTab(3);
        TextView status = form.findViewById(R.id.status);
        send(form, "Ram");
        assertEquals("Country can't be empty", status.getText().toString());
        // Four values leave email empty, so validation now stops at the email field.
        send(form, "Ram", "Qatar", "Salary not paid", "98000");
        assertEquals("Please provide email address", status.getText().toString());

        send(form, "Ram", "Qatar", "Salary not paid", "98000", "ram@example.com");
        // The post runs in the background, so the test waits until the status view gets text.
        assertTrue(Host.runUntil(() -> status.getText().length() > 0));
        assertEquals("तपाईको समस्या हामीसँग बाड्नुभएकोमा धन्यवाद!!!", status.getText().toString());
        assertEquals(status.getText().toString(), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) form.findViewById(R.id.input_name)).getText().toString());
        // The test server saves the posted body to this file, so the test can check the exact form
        // encoding that was sent.
        String posted = new String(Files.readAllBytes(new File(data.getRoot(), "posted/desh-paradesh/1").toPath()), "UTF-8");
        // The comment gets a signature appended after two line breaks (%0A%0A), and the @ in the
        // email is encoded as %40; startsWith allows further fields after client=android.
        assertTrue(posted, posted.startsWith("fullname=Ram&working_country=Qatar&comment=Salary+not+paid%0A%0A-Via+Sample+News+Android+App"
                + "&phone=98000&email=ram%40example.com&sendemail=desk%40news-portal.example&send=&client=android"));

        // With the server stopped, the second send fails and the status shows the error text
        // instead of the thanks.
        server.stop(0);
        send(form, "Ram", "Qatar", "Again", "98000", "ram@example.com");
        assertTrue(Host.runUntil(() -> status.getText().length() > 0));
        assertEquals("Error posting your feedback", status.getText().toString());
    }

    @Test
    public void postInProgressShowsItsDialogOnTheRecreatedScreenOnly() throws Exception {
        View form = openTab(3);
        CountDownLatch answer = new CountDownLatch(1);
        // The handler holds its reply on the latch for up to ten seconds, so the post is still in
        // flight while the activity is recreated.
        server.createContext("/desh-paradesh/", exchange -> {
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        send(form, "Ram", "Qatar", "Salary not paid", "98000", "ram@example.com");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Recreation dismisses the old dialog, and the new activity must show its own dialog for
        // the pending post.
        controller.recreate();
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer.countDown();
        // The status view is looked up again, because the earlier form view belonged to the
        // destroyed activity.
        TextView status = controller.get().getSupportFragmentManager().findFragmentByTag("DESH_PRADESH_FRAGMENT#3").getView().findViewById(R.id.status);
        assertTrue(Host.runUntil(() -> status.getText().length() > 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void storyOnTheFirstShownTabOpensUnderItsCategory() throws Exception {
        // Serves the first page of the featured list that tab 1 requests; clicking its first story
        // must start the detail screen with the category "विशेष".
        NewsData.write(data.getRoot(), "api/deshparadesh-featured?page=1", NewsData.page(null, NewsData.story("7", "Returnee's business", "<p>Body</p>")));
        RecyclerView stories = openTab(1).findViewById(R.id.list_news);
        assertTrue(Host.runUntil(() -> stories.getChildCount() > 0));
        stories.getChildAt(0).performClick();
        assertEquals("विशेष", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("category"));
    }

    @Test
    public void inquiryFillsReasonsAndCountriesAndShowsTheAnswer() throws Exception {
        // Two reasons are served, the second without reason text, yet the test expects the spinner
        // to hold a single entry.
        NewsData.write(data.getRoot(), "api/inquiry-reason", "{\"items\":[{\"id\":\"1\",\"reason\":\"Labour permit\"},{\"id\":\"2\"}]}");
        NewsData.write(data.getRoot(), "api/inquiry-country", "{\"items\":[{\"id\":\"7\",\"country\":\"Qatar\"}]}");
        // The answer path carries reason 1 and country 7, which are the first entries of the two
        // spinners and therefore the ones the click submits.
        NewsData.write(data.getRoot(), "api/inquiry-answer/?reason=1&country=7",
                "{\"items\":[{\"title\":\"Permit for Qatar\",\"completeContent\":\"<table><tr><td>Passport</td></tr></table>\"}]}");
        View inquiry = openTab(4);
        Spinner reasons = inquiry.findViewById(R.id.reasonSpinner);
        Spinner countries = inquiry.findViewById(R.id.countrySpinner);
        assertTrue(Host.runUntil(() -> reasons.getCount() == 1 && countries.getCount() == 1));

        inquiry.findViewById(R.id.click).performClick();
        // The progress view shows while the answer loads and is gone once the WebView has received
        // its HTML: the title in bold, a line break, then the complete content.
        assertEquals(View.VISIBLE, inquiry.findViewById(R.id.progress).getVisibility());
        WebView answer = inquiry.findViewById(R.id.webView);
        assertTrue(Host.runUntil(() -> shadowOf(answer).getLastLoadDataWithBaseURL() != null));
        String html = shadowOf(answer).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<b>Permit for Qatar</b><br/><table><tr><td>Passport</td></tr></table>"));
        assertEquals(View.GONE, inquiry.findViewById(R.id.progress).getVisibility());
    }
}
