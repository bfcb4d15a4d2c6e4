package com.norvofen.mediaplayer.model;

import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PodcastParser {


    public static final String CUSTOM_METADATA_TRACK_SOURCE = "__SOURCE__";

    /**
     * Treats res as a URI to fetch and parse, not as XML text. Returns null on any failure, and an
     * empty list when the feed has no item elements.
     */
    public List<PodcastChannel.PodCastItem> parse(String res){
        List<PodcastChannel.PodCastItem> itemRssFeeds = new ArrayList<>();
        try {

            // Create a SAX parser from JAXP
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace aware, so the element (itunes:)duration reports its local name.
            spf.setNamespaceAware(true);
            // Do not resolve external entities from the feed
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = spf.newSAXParser();

            // Create the handler to handle each of the XML tags.
            RssParseHandler handler = new RssParseHandler();
            // The string overload of parse takes a system id, so res is opened as a URI and its
            // body is read as the feed.
            parser.parse(AppConfig.url(res), handler);
            itemRssFeeds = handler.getItems();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return itemRssFeeds;
    }

    /**
     * Builds one PodCastItem per item element. Text is routed by which of the parsing flags is
     * set. Text inside a title, link or description outside any item is dropped, because
     * currentItem is null there.
     */
    public static class RssParseHandler extends DefaultHandler {

        private List<PodcastChannel.PodCastItem> rssItems;
        private PodcastChannel.PodCastItem currentItem;
        private boolean parsingTitle;
        private boolean parsingLink;
        private boolean parsingAuthor;
        private boolean parsingDuration;

        public RssParseHandler() {
            rssItems = new ArrayList<PodcastChannel.PodCastItem>();
        }

        // Converts "HH:MM:SS" into milliseconds, 0 if it cannot be parsed.
        private long parseDuration(String data) {
            long duration = 0;
            try {
                String arr[] = data.split(":");
                // Worked example: "01:02:03" gives (3600 + 120 + 3) * 1000 = 3723000 ms. A value
                // with fewer than three parts, such as "12:30", throws and is caught, so it
                // returns 0.
                duration = (Integer.parseInt(arr[0]) * 60 * 60 + Integer.parseInt(arr[1]) * 60 + Integer.parseInt(arr[2])) * 1000;
                LogUtils.LOGD("Parser", "duration:" + duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return duration;
        }

        // Access list of rss items.
        public List<PodcastChannel.PodCastItem> getItems() {
            return rssItems;
        }

        // This is called each time parsing hits plain text.
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {

            // Text may arrive in several chunks, so append it to the value
            // already collected for the current item.
            if (parsingTitle) {
                if (currentItem != null) {
                    String title = new String(ch, start, length).trim();
                    currentItem.setTitle(currentItem.getTitle() == null ? title :
                            currentItem.getTitle() + title);
                }
            } else if (parsingLink) {
                if (currentItem != null) {
                    String link = new String(ch, start, length).trim();
                    currentItem.setSource(currentItem.getSource() == null ? link : currentItem.getSource() + link);
                    LogUtils.LOGD("Parser", "link:" + currentItem.getSource());
                }
            } else if (parsingAuthor) {
                if (currentItem != null) {
                    String author = new String(ch, start, length).trim();
                    currentItem.setAuthor(currentItem.getAuthor() == null ? author : currentItem.getAuthor() + author);
                }
            } else if (parsingDuration) {
                if (currentItem != null) {
                    // Only the first text chunk of a duration is parsed. Clearing the flag here
                    // makes any later chunks of the same element ignored.
                    currentItem.setDuration(parseDuration(new String(ch, start, length)));
                    parsingDuration = false;
                }
            }
        }

        // Each time parsing starts a tag, we handle the tag and remember what tag
        // we're currently handling. The only ones we care about are "item" (new
        // RSS entry), "title", "link", "description" (stored as author)
        // and "duration".
        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            LogUtils.LOGD("Parser", "start Tag:" + qName);
            // New item fields start as null, so the append logic in characters treats the first
            // chunk as the whole value so far.
            if ("item".equals(qName)) {
                currentItem = new PodcastChannel.PodCastItem();
            } else if ("title".equals(qName)) {
                parsingTitle = true;
            } else if ("link".equals(qName)) {
                parsingLink = true;
            } else if ("description".equals(qName)) {
                parsingAuthor = true;
            } else if ("duration".equals(localName)) {
                parsingDuration = true;
            }
        }

        // When an item ends, add it to the list; otherwise stop
        // collecting text for the closed tag.
        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            LogUtils.LOGD("Parser", "end Tag:" + qName);
            if ("item".equals(qName)) {
                // Done parsing an item, so add it to the item list.
                rssItems.add(currentItem);
                currentItem = null;
            } else if ("title".equals(qName)) {
                parsingTitle = false;
            } else if ("link".equals(qName)) {
                parsingLink = false;
            } else if ("description".equals(qName)) {
                parsingAuthor = false;
            } else if ("duration".equals(localName)) {
                parsingDuration = false;
            }
        }

    }

    /**
     * Plain title and link holder. toString returns only the title, which is null until it is set.
     */
    public static class RssItem {
        private String title;
        private String link;

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }

}
