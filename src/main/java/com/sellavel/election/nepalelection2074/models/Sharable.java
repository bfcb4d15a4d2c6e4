/*
 * Title, description and URL for content to share, filled in through chainable setters.
 */
package com.sellavel.election.nepalelection2074.models;

public class Sharable {
    public String description;
    public String title;
    public String url;

    /**
     * Each setter returns this, so calls can be chained.
     */
    public Sharable setDescription(String description) {
        this.description = description;
        return this;
    }

    public Sharable setTitle(String title) {
        this.title = title;
        return this;
    }

    public Sharable setUrl(String url) {
        this.url = url;
        return this;
    }
}
