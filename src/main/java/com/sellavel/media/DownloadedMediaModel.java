package com.sellavel.media;

import java.util.List;
import java.util.Map;

/**
 * The downloaded media as kept in meta.json: one metadata map per item.
 */
public class DownloadedMediaModel {
    /**
     * Each map holds one item's metadata by name.
     */
    private List<Map<String, String>> items;

    public List<Map<String, String>> getItems() {
        return items;
    }

    public void setItems(List<Map<String, String>> items) {
        this.items = items;
    }
}
