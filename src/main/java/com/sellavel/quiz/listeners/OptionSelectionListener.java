/*
 * Callback reporting the option picked for a question, keyed by question id.
 */
package com.sellavel.quiz.listeners;

public interface OptionSelectionListener {
    public void onOptionSelected(long questionId, String option);
}
