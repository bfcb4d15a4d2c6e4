/*
 * Immutable error report for a failed fetch: status code, message, and a sender tag naming which
 * request failed.
 */
package com.sellavel.quiz.events;

public class FetchErrorEvent {
    public final int status;
    public final String message;
    public final String sender;

    public FetchErrorEvent(int status, String message, String sender) {
        this.status = status;
        this.message = message;
        this.sender = sender;
    }
}
