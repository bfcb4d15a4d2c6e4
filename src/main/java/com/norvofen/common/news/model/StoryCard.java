/*
 * Data holder for one reader card: a TYPE tag plus optional text, media and link fields. Each
 * field has a plain getter and setter, and null is allowed everywhere. Which fields a card uses
 * depends on its type. toString prints only type, title, description, image and url, and leaves
 * out subTitle, site and stream.
 */
package com.norvofen.common.news.model;

/**
 * One card of a story as the reader shows it: a paragraph, an image, a video, a document and so
 * on. Saved with its story as JSON.
 */
public class StoryCard {

    /**
     * The ordinal is the reader's view type.
     */
    public enum TYPE {
        /**
         * The ordinal is used as the view type, so inserting or reordering constants renumbers the
         * view types of all later constants. Adding new constants at the end keeps existing
         * numbers unchanged.
         */
        HEADER, PARAGRAPH, IMAGE, YOUTUBE, DOCUMENT, SOCIAL, AUDIO, ERROR, SPACING
    }

    private TYPE type;
    private String title;
    private String subTitle;
    private String description;
    private String image;
    private String url;
    private String site;
    private String stream;

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    @Override
    public String toString() {
        return "StoryCard{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", image='" + image + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
