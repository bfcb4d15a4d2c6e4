/*
 * Carries one page of past quizzes, the cursor for the next page, and whether the page came from
 * cache or the server.
 */
package com.sellavel.quiz.events;

import com.sellavel.quiz.model.Quiz;

import java.util.List;

public class PastQuizFetchEvent {
    public final List<Quiz> quizes;
    public final String cursor;
    public final boolean fromCache;

    public PastQuizFetchEvent(List<Quiz> quizzes, String cursor, boolean fromCache) {
        this.quizes = quizzes;
        this.cursor = cursor;
        this.fromCache = fromCache;
    }
}
