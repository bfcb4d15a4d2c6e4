/*
 * Builds news fixtures for tests: stories and pages made with setters, and bodies written as files
 * under a folder that is then served over HTTP. serve resets the cached static service of
 * NewsFetcher and InquiryDataService before starting the server. texts flattens a view tree into
 * the text its TextViews show.
 */
package com.norvofen.common.news;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvofen.common.custom.deshpradesh.InquiryDataService;
import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.news.model.Story;
import com.sellavel.Host;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * News data for the tests: stories and pages as the news API sends them, written into a served
 * folder; and the texts a screen shows.
 */
public class NewsData {
    public static Story story(String id, String title, String content) {
        Story story = new Story();
        story.setId(id);
        story.setTitle(title);
        story.setCompleteContent(content);
        // Every story gets the same published time and a link built from its id.
        story.setPublishedDate("2026-12-01 10:00:00");
        story.setLink("https://sellavel.com/news/" + id + "/");
        return story;
    }

    public static NewsCollection page(String next, Story... stories) {
        NewsCollection collection = new NewsCollection();
        collection.setNext_href(next);
        // Arrays.asList gives a fixed-size list, so wrapping it in a LinkedList gives the page a
        // list that can grow.
        collection.setItems(new LinkedList<>(Arrays.asList(stories)));
        return collection;
    }

    public static void write(File root, String path, Object body) throws Exception {
        File file = new File(root, path);
        // Parent folders are created first so nested API paths can be written. A String body is
        // written as it is, and any other object is written as Gson JSON, both in UTF-8.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (body instanceof String ? (String) body : new Gson().toJson(body)).getBytes("UTF-8"));
    }

    /**
     * Serves root; the news services, built once for the server address of their time, are built
     * again for it.
     */
    public static HttpServer serve(File root) throws Exception {
        for (Field field : new Field[]{NewsFetcher.class.getDeclaredField("sService"),
                InquiryDataService.class.getDeclaredField("sService")}) {
            field.setAccessible(true);
            // Setting a static field with a null target clears it, so each service is created
            // again on next use.
            field.set(null, null);
        }
        return Host.serve(root);
    }

    public static String texts(View view) {
        // Each TextView adds its text and a newline, and groups are walked depth-first in child
        // order. Any other view adds nothing, because the loop condition also tests for ViewGroup.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
