/*
 * Retrofit interface: each method sends an asynchronous GET with the page as a query parameter and
 * delivers the parsed NewsCollection, or a failure, to the given callback.
 */
package com.norvofen.common.news;

import com.norvofen.common.news.model.NewsCollection;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UjyaaloService {
    @GET("/api/{news_type}/{category}")
    void listCategoryNews(@Path("news_type") String newsType, @Path("category") String category, @Query("page") String page, Callback<NewsCollection> callback);


    @GET("/api/{news_type}")
    void listNewsType(@Path("news_type") String newsType, @Query("page") String page, Callback<NewsCollection> callback);

    @GET("/api/deshparadesh/offices/")
    void listUpdayogi(@Query("page") String page, Callback<NewsCollection> callback);
}
