package com.norvofen.common.news;

import com.google.gson.Gson;
import com.norvofen.common.custom.deshpradesh.InquiryDataService;
import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.news.model.Story;
import com.sellavel.Host;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * News data for the tests: stories and pages as the news API sends them, written into a served
 * folder.
 */
public class NewsData {
    public static Story story(String id, String title, String content) {
        Story story = new Story();
        story.setId(id);
        story.setTitle(title);
        story.setSummary(title);
        story.setCompleteContent(content);
        story.setPublishedDate("2026-12-0" + id.charAt(id.length() - 1) + " 10:00:00");
        story.setLink("https://sellavel.com/news/" + id + "/");
        return story;
    }

    public static NewsCollection page(String next, Story... stories) {
        NewsCollection collection = new NewsCollection();
        collection.setNext_href(next);
        collection.setItems(new LinkedList<>(Arrays.asList(stories)));
        return collection;
    }

    public static void write(File root, String path, Object body) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        String text = body instanceof String ? (String) body : new Gson().toJson(body);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves root; the news services, built once with the server address of their time, are
     * built again for it.
     */
    public static HttpServer serve(File root) throws Exception {
        for (Field field : new Field[]{NewsFetcher.class.getDeclaredField("sService"),
                InquiryDataService.class.getDeclaredField("sService")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        return Host.serve(root);
    }
}
