/*
 * Mutable wrapper holding one Quiz, set through its public field.
 */
package com.sellavel.quiz.events;

import com.sellavel.quiz.model.Quiz;

public class QuizReceivedEvent {
    public Quiz quiz;
}
