package com.norvofen.common.custom.deshpradesh;

/**
 * The answer to an inquiry: its title and HTML content, both empty when there is none.
 */
public class InquiryAnswerAvailableEvent {
    private final String title;
    private final String content;

    /**
     * Immutable, so one instance can go to every subscriber. Pass empty strings rather than null
     * when there is no answer.
     */
    public InquiryAnswerAvailableEvent(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
