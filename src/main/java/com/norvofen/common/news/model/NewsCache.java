/*
 * Process-wide singleton around an androidx LruCache that holds at most 15 NewsCollection objects
 * keyed by URL string.
 */
package com.norvofen.common.news.model;

import androidx.collection.LruCache;

public class NewsCache {

    /**
     * Adding a 16th entry evicts the least recently used one.
     */
    private final LruCache<String,NewsCollection> mNewsCache = new LruCache<String, NewsCollection>(15);

    private static NewsCache _instance = new NewsCache();

    private NewsCache(){

    }

    public static NewsCache getInstance(){
        return _instance;
    }


    public void evictAll(){
        mNewsCache.evictAll();
    }

    public NewsCollection getNewsCollection(String url){
        // Returns null on a miss; a hit marks the entry as most recently used.
        return mNewsCache.get(url);
    }

    public void putNewsCollection(String url, NewsCollection newsCollection){
        // LruCache rejects null keys and null values by throwing, so callers must pass both.
        mNewsCache.put(url,newsCollection);

    }
}
