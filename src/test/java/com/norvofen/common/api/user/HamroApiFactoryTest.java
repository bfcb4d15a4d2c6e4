/*
 * Checks that login through HamroApiFactory's user API reaches a local server serving stubs/data
 * and hands the parsed HamroUser to the success callback. Both callbacks store their outcome in
 * one AtomicReference, so the wait ends on success or failure alike.
 */
package com.norvofen.common.api.user;

import com.norvofen.common.user.HamroUser;
import com.sellavel.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HamroApiFactoryTest {
    @Test
    public void loginHandsBackTheServersUser() throws Exception {
        HttpServer server = Host.serve(new File("stubs/data"));
        AtomicReference<Object> reply = new AtomicReference<>();
        HamroApiFactory.getHamroUserApi().login(new Callback<HamroUser>() {
            @Override
            public void success(HamroUser user, Response response) {
                reply.set(user);
            }

            @Override
            public void failure(RetrofitError error) {
                reply.set(error);
            }
        });
        // The server is stopped in finally, so a failed wait still frees it for later tests.
        try {
            assertTrue(Host.runUntil(() -> reply.get() != null));
        } finally {
            server.stop(0);
        }
        // The reply's text is the assertion message, so a RetrofitError shows its cause when login
        // fails.
        assertTrue(String.valueOf(reply.get()), reply.get() instanceof HamroUser);
        HamroUser user = (HamroUser) reply.get();
        assertEquals("u-1001", user.getUserID());
        assertEquals("Sita Rai", user.getUsername());
    }
}
