package com.norvofen.common.news;

import com.google.gson.Gson;
import com.norvofen.common.news.event.NewsDetailErrorEvent;
import com.norvofen.common.news.event.NewsListErrorEvent;
import com.norvofen.common.news.event.NewsListLoadEvent;
import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.sellavel.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import static com.norvofen.common.news.NewsData.page;
import static com.norvofen.common.news.NewsData.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsFetcherTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Host.Events events = new Host.Events();
    private HttpServer server;

    @After
    public void tearDown() {
        events.close();
        server.stop(0);
    }

    @Test
    public void gzipPageIsFlattenedNumberedAndOnlyPageOneStored() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(new Gson().toJson(page("https://sellavel.com/api/categories/25?page=4",
                    story("1", "One", "<p>Hello <b>world</b></p>"))).getBytes("UTF-8"));
        }
        File file = new File(data.getRoot(), "api/categories/25?page=3");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), zipped.toByteArray());
        NewsData.write(data.getRoot(), "api/deshparadesh/offices/?page=1", page(null, story("2", "Office", null)));
        server = NewsData.serve(data.getRoot());

        NewsFetcher.getInstance().loadNews("cat", "categories", "25", "3");
        NewsCollection loaded = events.await(NewsListLoadEvent.class).getNewsCollection();
        assertEquals("Hello world", loaded.getItems().get(0).getSummary());
        assertEquals("4", loaded.getNext_href());
        assertNull(new KeyValueAdaptor(RuntimeEnvironment.getApplication()).getValue("cat"));

        events.seen.clear();
        NewsFetcher.getInstance().loadNews("offices", "deshparadesh-upayogi", "ignored", "1");
        NewsListLoadEvent offices = events.await(NewsListLoadEvent.class);
        assertEquals("Office", offices.getNewsCollection().getItems().get(0).getTitle());
        assertNull(offices.getNewsCollection().getNext_href());
        assertTrue(new KeyValueAdaptor(RuntimeEnvironment.getApplication()).getValue("offices").contains("Office"));
    }

    @Test
    public void failuresTellNetworkFromServer() throws Exception {
        NewsData.write(data.getRoot(), "api/news/empty", page(null));
        server = NewsData.serve(data.getRoot());

        NewsFetcher.getInstance().loadNews("missing", "latest-news", null, "1");
        assertFalse(events.await(NewsListErrorEvent.class).isNetworkError());
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/news/empty";
        NewsFetcher.getInstance().fetchNewsDetail(url);
        NewsDetailErrorEvent empty = events.await(NewsDetailErrorEvent.class);
        assertEquals(url, empty.getRequestId());
        assertFalse(empty.isNetworkError());

        server.stop(0);
        events.seen.clear();
        NewsFetcher.getInstance().loadNews("offline", "latest-news", null, "1");
        assertTrue(events.await(NewsListErrorEvent.class).isNetworkError());
        NewsFetcher.getInstance().fetchNewsDetail(url);
        assertTrue(events.await(NewsDetailErrorEvent.class).isNetworkError());
    }
}
