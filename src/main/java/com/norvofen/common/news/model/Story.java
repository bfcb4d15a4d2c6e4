/*
 * Mutable news-item model that Gson fills from JSON. completeContent may arrive under the key
 * content or description, and link may arrive under url. Besides plain strings, it holds an image
 * array, a list of StoryCard objects and a saved flag. compareTo orders stories by publishedDate
 * text, with larger strings first.
 */
package com.norvofen.common.news.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class Story implements Comparable<Story> {
    private String audio;
    private String category_id;
    /**
     * Gson fills this field from whichever of completeContent, content or description is present.
     * If several are present, the last one read from the JSON wins. On output it is always written
     * as completeContent.
     */
    @SerializedName(value="completeContent", alternate = {"content","description"})
    private String completeContent;
    private String contact_address;
    private String contact_number;
    private String id;
    private String image_url;

    /**
     * Returns the array itself, so changing its elements changes this Story.
     */
    public String[] getImages() {
        return images;
    }

    private String[] images;
    /**
     * Read from either link or url in JSON, and always written back as link.
     */
    @SerializedName(value="link", alternate = "url")
    private String link;
    private String name;
    /**
     * Kept as raw text; compareTo orders stories by this text, not by a parsed time.
     */
    private String publishedDate;
    private String sub_title;
    private String summary;
    private String thumbnail_image_url;
    private String title;
    private String type;
    private String publishedBy;

    public List<StoryCard> getStoryCards() {
        return storyCards;
    }

    public void setStoryCards(List<StoryCard> storyCards) {
        this.storyCards = storyCards;
    }

    /**
     * Null unless setStoryCards is called or the parsed JSON has a storyCards key.
     */
    private List<StoryCard> storyCards;

    /**
     * Not transient, so Gson also reads and writes this flag under the key isSaved.
     */
    private boolean isSaved;

    public boolean isSaved() {
        return isSaved;
    }

    @Override
    public int compareTo(Story o) {
        // Compares the other story's date against this one, which reverses natural order. With
        // this = "a" and o = "b", the result is positive, so this sorts after o and the larger
        // string comes first. The comparison is lexical, so it follows time only when all dates
        // share one fixed-width format with the most significant part first.
        if(o.getPublishedDate() != null && this.publishedDate != null) {
            return o.getPublishedDate().compareTo(this.publishedDate);
        }
        // A null date on either side makes the two stories compare as equal. A stable sort such as
        // Collections.sort then keeps their existing relative order.
        return 0;
    }

    public void setSaved(boolean saved) {
        isSaved = saved;
    }

    public String getPublishedBy() {
        return publishedBy;
    }

    public void setPublishedBy(String publishedBy) {
        this.publishedBy = publishedBy;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCompleteContent() {
        return completeContent;
    }

    public void setCompleteContent(String completeContent) {
        this.completeContent = completeContent;
    }

    public String getContact_address() {
        return contact_address;
    }

    public void setContact_address(String contact_address) {
        this.contact_address = contact_address;
    }

    public String getContact_number() {
        return contact_number;
    }

    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getThumbnail_image_url() {
        return thumbnail_image_url;
    }

    public void setThumbnail_image_url(String thumbnail_image_url) {
        this.thumbnail_image_url = thumbnail_image_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Stores the caller's array reference without copying it.
     */
    public void setImages(String[] images) {
        this.images = images;
    }

    @Override
    public String toString() {
        // Leaves out name, publishedBy, contact_address and contact_number. Arrays.toString prints
        // the image entries, or "null" for a missing array.
        return "Story{" +
                "isSaved=" + isSaved +
                ", summary='" + summary + '\'' +
                ", audio='" + audio + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", completeContent='" + completeContent + '\'' +
                ", image_url='" + image_url + '\'' +
                ", thumbnail_image_url='" + thumbnail_image_url + '\'' +
                ", link='" + link + '\'' +
                ", images=" + Arrays.toString(images) +
                ", category_id='" + category_id + '\'' +
                ", publishedDate='" + publishedDate + '\'' +
                ", sub_title='" + sub_title + '\'' +
                ", type='" + type + '\'' +
                ", storyCards=" + storyCards +
                '}';
    }
}
