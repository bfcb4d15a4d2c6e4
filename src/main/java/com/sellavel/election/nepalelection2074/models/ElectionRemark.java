/*
 * A remark with summary text, deep and web links, and a timestamp.
 */
package com.sellavel.election.nepalelection2074.models;

public class ElectionRemark {
    public String summary;
    public String deeplink;
    public String weblink;
    public long timeStamp;

    public ElectionRemark() {
    }

    /**
     * Returns a new remark whose summary and links are fixed constants; only the timestamp comes
     * from the caller.
     */
    public static ElectionRemark getRandomRemark(long timeStamp) {
        ElectionRemark remark = new ElectionRemark();
        remark.summary = "Hello world";
        remark.deeplink = "";
        remark.weblink = "";
        remark.timeStamp = timeStamp;
        return remark;
    }

}
