/*
 * Handed to the list adapter to start a quiz or request past and active quizzes.
 */
package com.sellavel.quiz.listeners;

public interface PastQuizListener {
    public void onQuizStart();

    void requestPastQuestions();

    void requestActiveQuiz(boolean forceRefresh);
}
