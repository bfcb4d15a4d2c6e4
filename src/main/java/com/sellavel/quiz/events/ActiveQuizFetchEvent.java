package com.sellavel.quiz.events;

import com.sellavel.quiz.model.Quiz;

/**
 * Carries the current quiz, which may be null, back to subscribers such as the past-quiz screen.
 */
public class ActiveQuizFetchEvent {
    public Quiz quiz;

    /**
     * Identifies the request for current quiz data that this event answers.
     */
    public long requestId;
}
