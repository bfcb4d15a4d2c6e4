/*
 * Final fields describing one failed post: a numeric code, a message and the id it concerns.
 */
package com.sellavel.quiz.events;

public class PostErrorEvent {
    public final String message;
    public final int code;
    public final long id;

    public PostErrorEvent(int code, String message, long id) {
        this.message = message;
        this.code = code;
        this.id = id;
    }
}
