/*
 * Helpers shared by the election screen tests. start builds a screen from an explicit intent and
 * settles the main looper. texts and withText read the window's view tree, and nextLink pops the
 * next intent the application started. Sample serves stubs/data for one test.
 * shownPageSyncsAfterRecreate recreates a screen, turns its pager and listens on the UI bus for a
 * sync request. Every reader walks only views whose isShown is true.
 */
package com.sellavel.election.nepalelection2074;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norvofen.common.sync.KeyValueSyncTracker;
import com.norvofen.common.sync.event.KeyValueSyncStartEvent;
import com.sellavel.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts an election screen as its link would, and reads the texts it shows.
 */
public class Screens {
    /**
     * Base of the election app links; tests append a path and query to it and compare the result
     * with started intents.
     */
    public static final String LINK = "ujyaalo://app/election/legislative/";

    public static <T extends Activity> T start(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup takes the activity through create, start and resume with its views attached;
        // settle then runs posted work until the looper has stayed quiet for a second.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Host.settle();
        return activity;
    }

    /**
     * The texts the screen shows once these are among them, the main looper run until then.
     */
    public static List<String> texts(Activity activity, String... shown) {
        // The result of runUntilShown is ignored. If 10 seconds pass, the texts are read as they
        // are, so a missing text fails in the caller's assertion, which prints the whole list.
        Host.runUntilShown(activity.getWindow().getDecorView(), shown);
        return texts(activity);
    }

    public static List<String> texts(Activity activity) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            // collect keeps only TextViews, so this cast holds. The list is in depth-first order,
            // parent before children, which is why tests compare positions with indexOf.
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    public static View withText(Activity activity, String text) {
        return Host.withText(activity.getWindow().getDecorView(), text);
    }

    private static void collect(View view, List<View> shown) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(view);
        }
        // The isShown check also stops the walk at a hidden group, so nothing under it is read.
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), shown);
        }
    }

    /**
     * Recreates the screen, turns its pager to the second page and tells whether that page then
     * asks for the results under this key.
     */
    public static <T extends Activity> boolean shownPageSyncsAfterRecreate(Class<T> screen, Bundle extras, int pager, String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        Host.settle();
        // The first settle lets the screen's first loads finish before the recreate. Events
        // registers only after the key is no longer being synced, so a request made by the
        // recreate itself is not counted; only one caused by the page turn is.
        controller.recreate();
        Host.runUntil(() -> !KeyValueSyncTracker.getInstance().isKeyBeingSync(key));
        Host.Events events = new Host.Events();
        ((ViewPager) controller.get().findViewById(pager)).setCurrentItem(1);
        // This is false if no KeyValueSyncStartEvent listing the key arrives within 10 seconds;
        // the listener is unregistered in either case.
        boolean asked = Host.runUntil(() -> events.seen.stream().anyMatch(event -> event instanceof KeyValueSyncStartEvent
                && ((KeyValueSyncStartEvent) event).getKeys().contains(key)));
        events.close();
        return asked;
    }

    public static String nextLink() {
        // Each call pops one intent from the application's queue, so calls in a row read the
        // starts in order. null means nothing more was started, which tests assert directly.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }

    // Serves the start's sample data, stubs/data.
    public static class Sample extends ExternalResource {
        private HttpServer server;

        @Override
        protected void before() throws Throwable {
            // Host.serve also points the app's server setting at the new port, so each screen in
            // the test loads from stubs/data.
            server = Host.serve(new File("stubs/data"));
        }

        @Override
        protected void after() {
            // Stopped with no delay after each test, so the next test can serve its own.
            server.stop(0);
        }
    }
}
