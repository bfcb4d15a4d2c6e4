/*
 * Splits an HTML article body into an ordered list of StoryCard objects: paragraphs, images,
 * YouTube videos and documents, followed by one trailing spacing card. getStoryCards removes
 * script and CDATA blocks and pads short input. It then calls parseLegacy, which scans tags with a
 * regex and cuts the HTML at image tags and at iframes pointing to YouTube or Google Docs/Drive,
 * emitting prefixed strings that getStoryCards turns back into cards. Each run of text between
 * cuts goes through completeTags so its tags are balanced. stripTag reduces a tag to its name plus
 * "0" for opening or "1" for closing, and both scanners depend on that suffix. A separate
 * Jsoup-based path (parse, getCards, createCard, processFrame) builds cards from a DOM tree
 * instead.
 */
package com.norvofen.common.news;

import android.text.TextUtils;

import com.norvofen.common.news.model.StoryCard;
import com.norvofen.common.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class HtmlToStoryParser {
    private static final String TAG = "HtmlToStoryParser";
    /**
     * Matches one tag from '<' to the next '>' that is outside single or double quotes, so a '>'
     * inside a quoted attribute value does not end the match.
     */
    private static Pattern htmlTagsPattern = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
    private static Pattern htmlEndTagPattern = Pattern.compile("</[a-zA-Z]+>");
    private static Pattern imgTagPattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
    /**
     * The matched text includes the "src=" prefix and any opening quote; for example `src="a.jpg"`
     * matches as `src="a.jpg`, and extract strips the prefix to leave `a.jpg`.
     */
    private static Pattern imgSrcPattern = Pattern.compile("src\\s*=\\s*([\"'])?([^ \"']*)");
    /**
     * Same shape as imgSrcPattern but for the ta-insert-video attribute, which carries an optional
     * stream address attached to an image.
     */
    private static Pattern taInsertVideo = Pattern.compile("ta-insert-video\\s*=\\s*([\"'])?([^ \"']*)");
    /**
     * The lookbehind makes the match start right after watch?v=, /videos/ or embed/ and stop at
     * '#', '&' or '?'. parseLegacy uses it only to test whether an iframe looks like a YouTube
     * embed.
     */
    private static Pattern youtubePattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
    private static Pattern docsPattern = Pattern.compile("docs\\.google\\.com/(document|presentation|spreadsheets)/d/");
    private static Pattern drivePattern = Pattern.compile("drive\\.google\\.com/file/d/");
    /**
     * (?s) lets '.' cross newlines and the lazy group stops at the first closing tag, so each
     * script block is removed with its contents.
     */
    private static String script = "(?s)<script[^>]*?>(.*?)</script>";
    /**
     * Greedy and without (?s), so on a single line it removes everything from the first CDATA
     * opener to the last closing marker.
     */
    private static String cdata = "<!\\[CDATA\\[(.*)\\]\\]>";

    /**
     * Returns an empty list for null input; any other input yields at least the final spacing
     * card. Cards keep the document order produced by parseLegacy.
     */
    public static List<StoryCard> getStoryCards(String html) {

        if (html == null) {
            return Collections.emptyList();
        }
        html = html.replaceAll(script, "");
        html = html.replaceAll(cdata, "");
        // Input under 400 characters gets five line breaks (25 characters) appended, so a
        // 100-character body becomes 125 characters. parseLegacy cuts only at img and iframe tags,
        // so these breaks end up in the last paragraph.
        if (html.length() < 400) {
            html = html + "<br/><br/><br/><br/><br/>";
        }
        List<StoryCard> storyCardList = new LinkedList();
        final List<String> storyData = parseLegacy(html);
        for (String data : storyData) {
            StoryCard card = null;
            // A paragraph that is empty once the prefix is removed produces no card, because card
            // stays null.
            if (data.startsWith("para-")) {
                data = data.replaceFirst("para-", "");
                if (!TextUtils.isEmpty(data)) {
                    card = new StoryCard();
                    card.setType(StoryCard.TYPE.PARAGRAPH);
                    card.setDescription(data);
                }
            } else if (data.startsWith("img-")) {
                card = new StoryCard();
                card.setType(StoryCard.TYPE.IMAGE);
                data = data.replaceFirst("img-", "");
                // parseLegacy joins the image URL and an optional stream value with "@@@". The
                // first part is always the image; the second exists only if the tag had
                // ta-insert-video.
                String[] split = data.split("@@@");
                card.setImage(split[0]);
                if (split.length > 1) {
                    card.setStream(split[1]);
                }
            } else if (data.startsWith("youtube-")) {
                card = new StoryCard();
                card.setType(StoryCard.TYPE.YOUTUBE);
                data = data.replaceFirst("youtube-", "");
                String id = extractYTId(data);
                String imgUrl = "";
                if (id != null) {
                    data = "https://www.youtube.com/watch?v=" + id;
                    imgUrl = "http://img.youtube.com/vi/" + id + "/hqdefault.jpg";
                }
                card.setImage(imgUrl);
                card.setUrl(data);
            } else if (data.startsWith("drive-")) {
                card = new StoryCard();
                card.setType(StoryCard.TYPE.DOCUMENT);
                data = data.replaceFirst("drive-", "");
                card.setUrl(data);
            }

            if (card != null) {
                storyCardList.add(card);
            }

        }
        // Appended after every parsed card, so it is always the last entry for non-null input.
        StoryCard card = new StoryCard();
        card.setType(StoryCard.TYPE.SPACING);
        storyCardList.add(card);

        return storyCardList;
    }

    /**
     * Plain substring test against the same four Docs/Drive path fragments that docsPattern and
     * drivePattern match. processFrame uses it to decide whether a non-YouTube iframe becomes a
     * document card.
     */
    private static boolean isGoogleDriveFile(final String src) {
        if (TextUtils.isEmpty(src)) {
            return false;
        }

        final List<String> googleDriveURLs = Arrays
                .asList("docs.google.com/document/d/",
                        "docs.google.com/presentation/d/",
                        "docs.google.com/spreadsheets/d/",
                        "drive.google.com/file/d/");
        for (String driveURL : googleDriveURLs) {
            if (src.contains(driveURL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * `start` marks the first character not yet emitted. At each cut tag, the text from start to
     * the tag goes through completeTags and is emitted as "para-" if non-blank; the media entry
     * follows and start moves past the tag. Iframes matching neither pattern, and all other tags,
     * stay inside paragraph text.
     */
    private static List<String> parseLegacy(String html) {

        List<String> dataList = new LinkedList<>();
        Matcher matcher = htmlTagsPattern.matcher(html);
        int start = 0;
        StringBuilder para;
        while (matcher.find()) {
            int startIndex = matcher.start();
            int endIndex = matcher.end();
            String tag = html.substring(startIndex, endIndex);
            tag = stripTag(tag);
            // Only a lowercase img tag written as <img> or with a space after the name yields
            // "img0". A form such as <img/> yields "img/0" and remains in the paragraph.
            if (tag.equals("img0")) {
                para = new StringBuilder();
                para.append(html.substring(start, startIndex));
                String paragraph = completeTags(para.toString());
                if (!paragraph.trim().isEmpty()) {
                    dataList.add("para-" + paragraph);
                }
                para = new StringBuilder();
                String data = html.substring(startIndex, endIndex);
                String img = extract(data, imgSrcPattern);
                para.append("img-");
                para.append(img);
                // Passing the key name strips `ta-insert-video="` from the match; an empty result
                // means no stream is appended.
                String stream = extract(data, taInsertVideo, "ta-insert-video");
                if (!TextUtils.isEmpty(stream)) {
                    para.append("@@@");
                    para.append(stream);
                }
                dataList.add(para.toString());
                start = endIndex;
            } else if (tag.equals("iframe0")) {
                String data = html.substring(startIndex, endIndex);
                // The test runs on the whole iframe tag, not only its src, but the recorded URL is
                // always the src value.
                if (youtubePattern.matcher(data).find()) {
                    para = new StringBuilder();
                    para.append(html.substring(start, startIndex));
                    String paragraph = completeTags(para.toString());
                    if (!paragraph.trim().isEmpty()) {
                        dataList.add("para-" + paragraph);
                    }
                    para = new StringBuilder();
                    data = html.substring(startIndex, endIndex);
                    String url = extract(data, imgSrcPattern);
                    para.append("youtube-");
                    para.append(url);
                    dataList.add(para.toString());
                    start = endIndex;
                } else if (docsPattern.matcher(data).find() || drivePattern.matcher(data).find()) {
                    para = new StringBuilder();
                    para.append(html.substring(start, startIndex));
                    String paragraph = completeTags(para.toString());
                    if (!paragraph.trim().isEmpty()) {
                        dataList.add("para-" + paragraph);
                    }
                    para = new StringBuilder();
                    data = html.substring(startIndex, endIndex);
                    String url = extract(data, imgSrcPattern);
                    para.append("drive-");
                    para.append(url);
                    dataList.add(para.toString());
                    start = endIndex;
                }
            }
        }
        // Whatever follows the last cut tag, or the whole input when there was no cut, becomes the
        // final paragraph.
        int endIndex = html.length();
        String paragraph = completeTags(html.substring(start, endIndex));
        if (!paragraph.trim().isEmpty()) {
            dataList.add("para-" + paragraph);
        }

        return dataList;
    }

    /**
     * Parses with Jsoup and starts the recursive walk at the body element.
     */
    private static List<StoryCard> parse(String html) {
        Document doc = Jsoup.parse(html);
        Element body = doc.select("body").first();

        return getCards(body);
    }

    /**
     * Depth-first walk in which only leaf elements, plus anchors passed whole, reach createCard.
     * Text sitting directly in an element that also has child elements therefore produces no card.
     */
    private static List<StoryCard> getCards(Element e) {
        List<StoryCard> cards = new ArrayList<>();
        List<String> exclude = Arrays.asList("a");
        ArrayList<Element> children = e.children();
        if (!children.isEmpty() && !exclude.contains(e.tagName())) {
            for (Element child : children) {
                cards.addAll(getCards(child));
            }
        } else {
            StoryCard card = createCard(e);
            if (card != null) {
                cards.add(card);
            }
        }

        return cards;
    }

    /**
     * p and div give plain text, other block elements keep their outer HTML via toString, and
     * inline elements or empty blocks give null. Images get their src and an optional stream from
     * ta-insert-video.
     */
    private static StoryCard createCard(Element e) {
        final String tag = e.tagName();
        StoryCard card = null;
        if (tag.equals("img")) {
            String src = e.attr("src");
            String video = e.attr("ta-insert-video");
            card = new StoryCard();
            card.setType(StoryCard.TYPE.IMAGE);
            card.setImage(src);
            if (video.length() > 0) {
                card.setStream(video);
            }
        } else if (tag.equals("iframe")) {
            card = processFrame(e);
        } else if (e.text().length() > 0 && e.isBlock()) {
            String data;
            if (tag.equals("p") || tag.equals("div")) {
                data = e.text();
            } else {
                data = e.toString();
            }
            data = data.trim();
            card = new StoryCard();
            card.setType(StoryCard.TYPE.PARAGRAPH);
            card.setDescription(data);
            LogUtils.LOGD(TAG, "Inserting element " + data);
        }
        return card;
    }

    /**
     * Returns null for iframes that are neither YouTube nor Docs/Drive, so getCards drops them.
     * For YouTube, the URL is rewritten to a watch link only when extractYTId finds an id.
     */
    private static StoryCard processFrame(Element e) {
        StoryCard card;
        String src = e.attr("src");
        if (src.contains("youtube.com")) {
            card = new StoryCard();
            card.setType(StoryCard.TYPE.YOUTUBE);
            String thumbnailUrl = "";

            String id = extractYTId(src);
            if (id != null) {
                src = "https://www.youtube.com/watch?v=" + id;
                thumbnailUrl = "http://img.youtube.com/vi/" + id + "/hqdefault.jpg";
            }
            card.setImage(thumbnailUrl);
        } else if (!isGoogleDriveFile(src)) {
            return null;
        } else {
            //it is google drive file
            card = new StoryCard();
            card.setType(StoryCard.TYPE.DOCUMENT);
        }
        card.setUrl(src);

        return card;
    }

    /**
     * Returns "" when nothing matches; otherwise returns the whole match with every `src="`
     * removed.
     */
    private static String extract(String data, Pattern pattern) {
        Matcher matcher = pattern.matcher(data);
        String url = "";
        if (matcher.find()) {
            url = matcher.group().replaceAll("src=\"", "");
        }

        return url;
    }

    /**
     * Same as the two-argument form, but removes `keyName="` instead, so `ta-insert-video="xyz`
     * becomes `xyz`.
     */
    private static String extract(String data, Pattern pattern, String keyName) {
        Matcher matcher = pattern.matcher(data);
        String url = "";
        if (matcher.find()) {
            url = matcher.group().replaceAll(keyName + "=\"", "");
        }

        return url;
    }

    /**
     * Extract the video ID from a given Youtube video URL
     */
    private static String extractYTId(String ytUrl) {
        String vId = null;
        String pattern = "^https?://.*(?:youtu.be/|v/|u/\\w/|embed/|watch?v=)([^#&?]*).*$";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(ytUrl);
        if (matcher.matches()) {
            vId = matcher.group(1);
        }
        return vId;
    }

    /**
     * Balances the tags of a fragment. Opening tags are pushed. A closing tag with an empty stack
     * gets its opening tag prepended to the text buffered since the last such insertion. A closing
     * tag matching the stack top pops it, and a mismatched closing tag is left as is. Trace:
     * "text</b> more <i>x" becomes "<b>text</b> more <i>x</i>".
     */
    public static String completeTags(String html) {
        Matcher matcher = htmlTagsPattern.matcher(html);
        Stack<String> stack = new Stack<>();

        int start = 0;
        String chunk = "";
        String buffer = "";
        while (matcher.find()) {
            buffer += html.substring(start, matcher.end());
            start = matcher.end();
            String tag = html.substring(matcher.start(), matcher.end());
            tag = stripTag(tag);
            // stripTag returns null only when it throws; such a tag is copied but otherwise
            // ignored.
            if (tag != null) {
                if (tag.endsWith("0")) {
                    stack.push(tag);
                } else if (stack.isEmpty()) {
                    // closing tag without an opening one: prepend the matching opening tag
                    String pushTag = "<" + tag.substring(0, tag.length() - 1) + ">" + buffer;
                    buffer = "";
                    chunk += pushTag;
                } else {
                    // ensure that the top of the stack has this
                    String expected = tag.substring(0, tag.length() - 1) + "0";
                    if (stack.peek().equals(expected)) {
                        stack.pop();
                    }
                }
            }
        }
        chunk += buffer;
        // Copies any text after the last tag, which the loop never adds to the buffer.
        if (start < html.length()) {
            chunk += html.substring(start, html.length());
        }

        // Closes still-open tags innermost first, because the stack pops in reverse order of
        // opening.
        while (!stack.isEmpty()) {
            String tag = stack.pop();
            tag = tag.substring(0, tag.length() - 1);
            chunk = chunk + "</" + tag + ">";
        }

        return chunk;
    }

    /**
     * Examples: "</p>" gives "p1", "<a href=x>" gives "a0" (cut at the first space), and "<br>"
     * gives "br0". Any exception while slicing makes the method return null.
     */
    private static String stripTag(String tag) {
        try {
            if (htmlEndTagPattern.matcher(tag).find()) {
                tag = tag.trim().substring(2, tag.length() - 1) + "1";
            } else if (tag.indexOf(" ", 0) > -1) {
                tag = tag.trim().substring(1, tag.indexOf(" ", 0)) + "0";
            } else {
                tag = tag.trim().substring(1, tag.length() - 1) + "0";
            }
            return tag;
        } catch (Exception e) {
            return null;
        }
    }

}
