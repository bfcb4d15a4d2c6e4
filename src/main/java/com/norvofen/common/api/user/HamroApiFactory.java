/*
 * Lazily builds and caches the Retrofit client for the user API. The first call creates a
 * RestAdapter whose endpoint comes from AppConfig.url and whose interceptor adds an API key header
 * and a token header; later calls return the same service.
 */
package com.norvofen.common.api.user;

import com.norvofen.common.user.HamroUserManager;
import com.norvofen.common.util.AppConfig;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class HamroApiFactory {
    private static final String API_URL = "https://calendar-backend.example/_ah/api/users/v1";

    static HamroUserRestApi sService;

    public static HamroUserRestApi getHamroUserApi() {
            if( sService == null ) {
                // intercept runs for each request, so the token is read from HamroUserManager when
                // the request is sent, and a changed token is picked up without rebuilding the
                // service.
                RequestInterceptor requestInterceptor = new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("X-Api-Key", "Retrofit-Sample-App");
                        request.addHeader("X-Token", HamroUserManager.getAccessToken());
                    }
                };

                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setEndpoint(AppConfig.url(API_URL))
                        .setRequestInterceptor(requestInterceptor).build();

            sService = restAdapter.create(HamroUserRestApi.class);

        }
        return sService;
    }
}
