/*
 * Host activity callbacks; fragments check for it with instanceof before forwarding quiz steps and
 * entered contact info.
 */
package com.sellavel.quiz.model;

import java.util.Map;

public interface QuizInterface {
    public void onQuizStart();

    public void onQuizCompleted(Map<String, String> response);

    public void onQuizReceived(Quiz q);

    public void onQuizSubmitted(long quizId);

    public void onContactInfoReceived(Contact contact);

    public void onShowPastQuestions();
}
