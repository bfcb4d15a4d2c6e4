/*
 * Retrofit interface for the inquiry backend. listInquiryOptions puts an option type into the
 * {inquiry} path segment and returns an InquiryModel. getInquiryAnswer sends the reason and
 * country as query parameters and returns a NewsCollection.
 */
package com.norvofen.common.custom.deshpradesh;

import com.norvofen.common.news.model.NewsCollection;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface DeshPradeshNeedyService {
    @GET("/api/{inquiry}")
    void listInquiryOptions(@Path("inquiry") String inquiry, Callback<InquiryModel> inquiryModelCallback);

    @GET("/api/inquiry-answer/")
    void getInquiryAnswer(@Query("reason") String reason, @Query("country") String country, Callback<NewsCollection> responseCallback);
}
