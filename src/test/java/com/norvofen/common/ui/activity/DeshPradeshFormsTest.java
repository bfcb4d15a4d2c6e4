package com.norvofen.common.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norvofen.common.R;
import com.norvofen.common.news.NewsData;
import com.sellavel.Host;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeshPradeshFormsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private ActivityController<NewsActivity> controller;

    @Before
    public void setUp() throws Exception {
        File root = data.getRoot();
        NewsData.write(root, "api/inquiry-reason", "{\"items\":[{\"id\":\"1\",\"reason\":\"Labour permit\"},{\"id\":\"2\"}]}");
        NewsData.write(root, "api/inquiry-country", "{\"items\":[{\"id\":\"7\",\"country\":\"Qatar\"}]}");
        NewsData.write(root, "api/inquiry-answer/?reason=1&country=7",
                "{\"items\":[{\"title\":\"Permit for Qatar\",\"completeContent\":\"<table><tr><td>Passport</td></tr></table>\"}]}");
        server = NewsData.serve(root);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop(0);
    }

    private View openTab(int position) {
        controller = Robolectric.buildActivity(NewsActivity.class, new Intent(app, NewsActivity.class).putExtra("desh_pradesh", "y")).setup();
        ((ViewPager) controller.get().findViewById(R.id.news_pager)).setCurrentItem(position, false);
        Host.settle();
        return NewsActivityTest.tab(controller.get(), "DESH_PRADESH_FRAGMENT#" + position).getView();
    }

    private static void fill(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void shareYourStoryChecksFieldsPostsTheFormAndThanks() throws Exception {
        View form = openTab(3);
        TextView status = form.findViewById(R.id.status);
        fill(form, R.id.input_name, "Ram");
        form.findViewById(R.id.send).performClick();
        assertEquals("Country can't be empty", status.getText().toString());

        fill(form, R.id.input_country, "Qatar");
        fill(form, R.id.input_comment, "Salary not paid");
        fill(form, R.id.input_phone, "98000");
        form.findViewById(R.id.send).performClick();
        assertEquals("Please provide email address", status.getText().toString());

        fill(form, R.id.input_email, "ram@example.com");
        form.findViewById(R.id.send).performClick();
        assertTrue(Host.runUntil(() -> status.getText().length() > 0));
        assertEquals("तपाईको समस्या हामीसँग बाड्नुभएकोमा धन्यवाद!!!", status.getText().toString());
        assertEquals(status.getText().toString(), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) form.findViewById(R.id.input_name)).getText().toString());
        String posted = new String(Files.readAllBytes(new File(data.getRoot(), "posted/desh-paradesh/1").toPath()), "UTF-8");
        assertTrue(posted, posted.contains("fullname=Ram&working_country=Qatar&comment=Salary+not+paid"));
        assertTrue(posted, posted.contains("sendemail=desk%40news-portal.example&send=&client=android"));

        server.stop(0);
        fill(form, R.id.input_name, "Ram");
        fill(form, R.id.input_country, "Qatar");
        fill(form, R.id.input_comment, "Again");
        fill(form, R.id.input_phone, "98000");
        fill(form, R.id.input_email, "ram@example.com");
        form.findViewById(R.id.send).performClick();
        assertTrue(Host.runUntil(() -> status.getText().length() > 0));
        assertEquals("Error posting your feedback", status.getText().toString());
        assertEquals("Again", ((EditText) form.findViewById(R.id.input_comment)).getText().toString());
    }

    @Test
    public void inquiryFillsReasonsAndCountriesAndShowsTheAnswer() throws Exception {
        View inquiry = openTab(4);
        Spinner reasons = inquiry.findViewById(R.id.reasonSpinner);
        Spinner countries = inquiry.findViewById(R.id.countrySpinner);
        assertTrue(Host.runUntil(() -> reasons.getCount() == 1 && countries.getCount() == 1));

        inquiry.findViewById(R.id.click).performClick();
        assertEquals(View.VISIBLE, inquiry.findViewById(R.id.progress).getVisibility());
        WebView answer = inquiry.findViewById(R.id.webView);
        assertTrue(Host.runUntil(() -> shadowOf(answer).getLastLoadDataWithBaseURL() != null));
        String html = shadowOf(answer).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<b>Permit for Qatar</b><br/><table><tr><td>Passport</td></tr></table>"));
        assertEquals(View.GONE, inquiry.findViewById(R.id.progress).getVisibility());
        assertTrue(answer.getSettings().getJavaScriptEnabled());
    }
}
