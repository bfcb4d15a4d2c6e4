/*
 * Shows the confirmation screen after a quiz is submitted. Clicking one of its views asks the host
 * activity, if it implements QuizInterface, to show past questions. The listener is attached in
 * onCreateView and attached again on configuration change.
 */
package com.sellavel.quiz.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sellavel.R;
import com.sellavel.quiz.model.QuizInterface;

public class QuizSubmittedFragment extends Fragment {

    /**
     * Set in onCreateView; setupListeners uses it, so it must not run before the view exists.
     */
    private TextView mBack;

    public static QuizSubmittedFragment newInstance() {
        Bundle args = new Bundle();
        QuizSubmittedFragment fragment = new QuizSubmittedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupListeners() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is checked at click time, so a click does nothing if the fragment is
                // not attached to a QuizInterface activity.
                if(getActivity() instanceof QuizInterface){
                    ((QuizInterface)getActivity()).onShowPastQuestions();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupListeners();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_test_submitted, container, false);
        mBack = v.findViewById(R.id.past);
        setupListeners();

        return v;
    }
}
