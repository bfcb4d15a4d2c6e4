package com.sellavel;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.BusProvider;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start share: the server stand-in, and a main looper run until the app
 * settles.
 */
public class Host {
    /**
     * Serves dataDir on a free port of this machine and points the app's servers at it.
     */
    public static HttpServer serve(File dataDir) throws IOException {
        // Port 0 takes whatever port is free, so the real port has to be read back from the bound
        // address here.
        HttpServer server = StubServer.start(0, dataDir);
        pointServersAt("http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    public static void pointServersAt(String base) {
        // commit() writes before it returns, so the setting is in place before any request that
        // follows reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppConfig.SERVER_SETTING, base).commit();
    }

    /**
     * Runs the main looper, where work from other threads lands, until done or 10 seconds pass.
     */
    public static boolean runUntil(BooleanSupplier done) {
        // Wall-clock deadline. The looper's own clock does not move while it is idled, so it
        // cannot serve as the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Posted work runs before the check, so a condition that a pending post would meet is
            // met in the same round.
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            // The check runs after done, so a condition met in the last round still returns true.
            // A timeout returns false rather than throwing, and the caller decides.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The pause gives other threads time to post their results onto the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * As runUntil, letting the main looper's clock pass by step each round, for posts delayed on it.
     */
    public static boolean runUntil(Duration step, BooleanSupplier done) {
        return runUntil(() -> {
            // Each round moves the looper's clock by step. With a step of 200 ms, a post delayed
            // 200 ms runs in the round after it is made.
            shadowOf(getMainLooper()).idleFor(step);
            return done.getAsBoolean();
        });
    }

    /**
     * Runs the main looper until each of these texts is shown under root, or 10 seconds pass.
     */
    public static boolean runUntilShown(View root, String... texts) {
        // With no texts, allMatch is true, so this returns after a single round.
        return runUntil(() -> Arrays.stream(texts).allMatch(text -> withText(root, text) != null));
    }

    /**
     * Runs the main looper until it has stayed idle for a second, or 15 seconds pass.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        // Ends once a full second passes with nothing run, or at the deadline. A timeout is not
        // reported to the caller.
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < end) {
            if (!shadowOf(getMainLooper()).isIdle()) {
                shadowOf(getMainLooper()).idle();
                // Each round that ran work starts the quiet second again.
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The shown view under root whose text is exactly this, or null.
     */
    public static View withText(View root, String text) {
        // isShown is false for a hidden ancestor too, so a hidden subtree is never searched.
        if (root == null || !root.isShown()) {
            return null;
        }
        // Only an exact, whole-text match counts. A view whose text merely contains this one is
        // passed over.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Depth-first in child order; the first match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Every event posted on the UI bus while it is registered.
     */
    public static class Events {
        /**
         * A copy-on-write list, so a scan in find or in a stream never fails if an event is added
         * during it.
         */
        public final List<Object> seen = new CopyOnWriteArrayList<>();

        public Events() {
            BusProvider.getUIBusInstance().register(this);
        }

        /**
         * Otto also delivers an event to handlers of its supertypes, so a handler for Object
         * receives every event.
         */
        @Subscribe
        public void on(Object event) {
            seen.add(event);
        }

        /**
         * The first event of this type, running the main looper until it comes; null if none does.
         */
        public <T> T await(Class<T> type) {
            // The result is ignored: on a timeout, find below returns null.
            runUntil(() -> find(type) != null);
            return find(type);
        }

        public <T> T find(Class<T> type) {
            for (Object event : seen) {
                if (type.isInstance(event)) {
                    return type.cast(event);
                }
            }
            return null;
        }

        /**
         * Must be called. Otherwise this stays registered on the shared bus and keeps collecting
         * events.
         */
        public void close() {
            BusProvider.getUIBusInstance().unregister(this);
        }
    }
}
