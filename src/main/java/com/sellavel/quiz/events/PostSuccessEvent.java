/*
 * Carries just the id that a successful post refers to.
 */
package com.sellavel.quiz.events;

public class PostSuccessEvent {
    public final long id;

    public PostSuccessEvent(long id) {
        this.id = id;
    }
}
