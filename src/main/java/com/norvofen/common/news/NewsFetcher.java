/*
 * Fetches news over HTTP and reports every outcome by posting events on the UI bus instead of
 * returning values. fetchNewsDetail downloads a story URL on a cached thread pool, parses the JSON
 * and posts either the first story or an error event. loadNews sends one of three UjyaaloService
 * requests, and a NewsLoadCallback then flattens each story's HTML into a plain-text summary,
 * rewrites the next-page marker, caches the first page and posts the list. All callers share one
 * instance, and the Retrofit service is built once on first use.
 */
package com.norvofen.common.news;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.norvofen.common.HamroApplication;
import com.norvofen.common.news.event.NewsDetailErrorEvent;
import com.norvofen.common.news.event.NewsDetailLoadEvent;
import com.norvofen.common.news.event.NewsListErrorEvent;
import com.norvofen.common.news.event.NewsListLoadEvent;
import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.sync.DownloadUtil;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.GsonConverterWithGzip;
import com.norvofen.common.util.LogUtils;
import com.norvofen.common.util.Tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewsFetcher {

    /**
     * Built by the first getService call and reused for all later list requests.
     */
    private static UjyaaloService sService;
    private static final String TAG = LogUtils.makeLogTag(NewsFetcher.class);
    private static NewsFetcher mInstance = new NewsFetcher();
    /**
     * Adds a fixed User-Agent and requests gzip-encoded responses on every Retrofit request.
     */
    RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("User-Agent", "Retrofit-Sample-App");
            request.addHeader("Accept-Encoding", "gzip");
        }
    };
    /**
     * Grows threads on demand and reuses idle ones; only fetchNewsDetail submits work here.
     */
    Executor executor = Executors.newCachedThreadPool();

    public static NewsFetcher getInstance() {
        return mInstance;
    }

    private UjyaaloService getService() {
        if (sService == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setRequestInterceptor(requestInterceptor)
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setConverter(new GsonConverterWithGzip(new Gson()))
                    .setEndpoint(AppConfig.url("https://sellavel.com/"))
                    .build();
            sService = restAdapter.create(UjyaaloService.class);
        }
        return sService;
    }

    /**
     * Reads all lines, rejoins them with '\n' and drops the final newline, so "a\r\nb\n" becomes
     * "a\nb". A null stream gives "".
     */
    private String getString(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        do {
            line = bufferedReader.readLine();
            if (line != null) {
                stringBuilder.append(line).append('\n');
            }
        } while (line != null);
        if (stringBuilder.length() > 0) {
            stringBuilder.setLength(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * A non-200 status or a response with no items posts an error with false. Any exception,
     * including JSON parse failure or a null collection, posts an error with true.
     */
    public void fetchNewsDetail(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadUtil.WebResult webResult = DownloadUtil.downloadUrl(url);
                    if (webResult.getStatusCode() == 200) {
                        NewsCollection newsCollection = new Gson().fromJson(webResult.getContent(), NewsCollection.class);
                        Story story = null;
                        if (newsCollection.getItems() != null && newsCollection.getItems().size() > 0) {
                            story = newsCollection.getItems().get(0);
                        }
                        if (story == null) {
                            BusProvider.getUIBusInstance().post(new NewsDetailErrorEvent(url, false));
                            return;
                        }
                        BusProvider.getUIBusInstance().post(new NewsDetailLoadEvent(url, story));
                    } else {
                        BusProvider.getUIBusInstance().post(new NewsDetailErrorEvent(url, false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BusProvider.getUIBusInstance().post(new NewsDetailErrorEvent(url, true));
                }
            }
        });
    }

    /**
     * The "deshparadesh-upayogi" type goes to the offices endpoint and ignores category. Otherwise
     * a non-null category selects the two-segment path. The callback keeps page and requestKey for
     * use in success and failure.
     */
    public void loadNews(String requestKey, String newsType, String category, String page) {
        NewsLoadCallback loadCallback = new NewsLoadCallback();
        loadCallback.page = page;
        loadCallback.requestId = requestKey;
        if ("deshparadesh-upayogi".equals(newsType)) {
            getService().listUpdayogi(page, loadCallback);
        } else {
            UjyaaloService ujyaaloService = getService();
            if (category != null) {
                ujyaaloService.listCategoryNews(newsType, category, page, loadCallback);
            } else {
                ujyaaloService.listNewsType(newsType, page, loadCallback);
            }
        }
    }

    /**
     * One instance per request. It carries the request key used for caching and events, plus the
     * page string used to compute the next page.
     */
    private static class NewsLoadCallback implements Callback<NewsCollection> {
        String requestId;
        String page;

        @Override
        public void success(final NewsCollection newsCollection, final Response response) {
            Tasks.execute(new Runnable() {
                @Override
                public void run() {
                    newsCollection.setLastUpdated(System.currentTimeMillis());
                    long startTime = System.currentTimeMillis();
                    // The complete content is preferred over the summary. Either one is parsed by
                    // Jsoup and reduced to body text, so "<p>Hi <b>there</b></p>" becomes "Hi
                    // there". A story with neither keeps its summary unchanged.
                    for (Story story : newsCollection.getItems() != null ? newsCollection.getItems() : Collections.<Story>emptyList()) {
                        String source = story.getCompleteContent();
                        if (TextUtils.isEmpty(source)) {
                            source = story.getSummary();
                        }
                        if (!TextUtils.isEmpty(source)) {
                            Document doc = Jsoup.parse(source);
                            String parsedText = doc.body().text();
                            story.setSummary(parsedText);
                        }
                    }
                    long endTime = System.currentTimeMillis();
                    long timeToFlatten = endTime - startTime;
                    // Integer division turns milliseconds into whole seconds, so any run under one
                    // second logs 0.
                    LogUtils.LOGD(TAG, "time for " + response.getUrl() + " " + timeToFlatten / 1000);
                    // A missing page gives 2, "3" gives 4, and a non-numeric page keeps 2.
                    // next_href is replaced only when the server sent a non-empty value, so an
                    // empty one still marks the last page.
                    int nextPage = 2;
                    LogUtils.LOGD("NewsFetcher", "Page =" + page);

                    if (!TextUtils.isEmpty(page)) {
                        try {
                            nextPage = Integer.parseInt(page) + 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtils.LOGD("NewsFetcher", "Next Page =" + nextPage);
                    if (!TextUtils.isEmpty(newsCollection.getNext_href())) {
                        newsCollection.setNext_href(String.valueOf(nextPage));
                    }

                    if (HamroApplication.getAppContext() != null) {
                        // Only the first page (page null or "1") with a non-null item list is
                        // stored, as JSON keyed by requestId. Nothing is stored when the
                        // application context is null.
                        if ((page == null || page.equals("1")) && newsCollection.getItems() != null) {
                            KeyValueAdaptor adaptor = new KeyValueAdaptor(HamroApplication.getAppContext());
                            adaptor.put(requestId, new Gson().toJson(newsCollection));
                        }
                    }
                    BusProvider.getUIBusInstance().post(new NewsListLoadEvent(requestId, newsCollection));
                }
            });
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            // The flag on the error event is true only for NETWORK failures; a null error and
            // every other kind give false.
            if (retrofitError == null) {
                BusProvider.getUIBusInstance().post(new NewsListErrorEvent(requestId, false));
                return;
            }
            BusProvider.getUIBusInstance().post(new NewsListErrorEvent(requestId, retrofitError.getKind() == RetrofitError.Kind.NETWORK));
        }
    }
}
