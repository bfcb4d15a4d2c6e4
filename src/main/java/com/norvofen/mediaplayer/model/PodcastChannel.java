package com.norvofen.mediaplayer.model;

import java.util.List;

/**
 * One podcast channel of the key-value entry Ujyaalo_Podcasts: its RSS feed url, titles and icon,
 * and the episodes read from the feed.
 */
public class PodcastChannel {
    private String title;
    private String subTitle;
    private String url;
    private String iconURL;
    private List<PodCastItem> items;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getUrl() {
        return url;
    }

    public String getIconURL() {
        return iconURL;
    }

    public List<PodCastItem> getItems() {
        return items;
    }

    public void setItems(List<PodCastItem> items) {
        this.items = items;
    }

    /**
     * One episode: its title, the audio source, the author and the duration in milliseconds.
     */
    public static class PodCastItem {
        private String title;
        private String subTitle;
        private String source;
        private String author;
        private String iconURL;
        private long duration;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getIconURL() {
            return iconURL;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }
}
