package com.norvofen.common.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The UI event bus. Events may be posted from any thread; subscribers always get them on the main
 * thread.
 */
public class BusProvider {
    private static final Bus UI_BUS = new MainThreadBus();

    public static Bus getUIBusInstance() {
        return UI_BUS;
    }

    private static class MainThreadBus extends Bus {
        MainThreadBus() {
            // ANY turns off Otto's thread check, since post itself moves delivery to the main
            // thread.
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            // On the main thread, delivery happens before post returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                // From other threads, delivery is queued on the main looper and happens after post
                // returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Calls Bus.post directly, so the event is not sent through this override
                        // again.
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
