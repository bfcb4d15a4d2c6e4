/*
 * A news item with a title, summary, web link and deep link; the getters expose only the two
 * links.
 */
package com.sellavel.election.nepalelection2074.models;

public class News {
    public String title;
    public String summary;
    public String link;
    public String deeplink;

    public News() {
    }

    public String getDeepLink() {
        return deeplink;
    }

    public String getLink() {
        return link;
    }
}
