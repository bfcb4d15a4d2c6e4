/*
 * Retrofit interface for the login request; the callback receives the deserialized HamroUser.
 */
package com.norvofen.common.api.user;

import com.norvofen.common.user.HamroUser;

import retrofit.Callback;
import retrofit.http.GET;

public interface HamroUserRestApi {
    @GET("/users/login")
    void login(Callback<HamroUser> hamroUserCallback);
}
