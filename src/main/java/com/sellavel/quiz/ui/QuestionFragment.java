/*
 * Shows one quiz question as a title above a vertical list of its options, and passes on each
 * option the user picks. The question is set on the instance by newInstance or, after recreation,
 * read back from the "question" parcelable that onSaveInstanceState writes. onCreate builds the
 * answers adapter from that question, and onCreateView attaches the adapter to the list. The
 * adapter reports picks to this fragment, which logs them and forwards them to the listener given
 * through setListener.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvofen.common.util.LogUtils;
import com.sellavel.R;
import com.sellavel.quiz.adapters.AnswersAdapter;
import com.sellavel.quiz.listeners.OptionSelectionListener;
import com.sellavel.quiz.model.Question;

public class QuestionFragment extends Fragment implements OptionSelectionListener {

    private static final String TAG = "QuestionFragment";

    private AnswersAdapter mAdapter;
    private RecyclerView mAnswerList;
    private OptionSelectionListener mListener;
    private Question mQuestion;

    /**
     * The question is stored in a field, not in the arguments bundle, so it is there for this
     * instance's onCreate; the empty bundle is still attached.
     */
    public static QuestionFragment newInstance(Question question){

        Bundle args = new Bundle();
        QuestionFragment questionFragment = new QuestionFragment();
        questionFragment.mQuestion = question;
        questionFragment.setArguments(args);
        return questionFragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mAdapter = new AnswersAdapter(mQuestion.id);
        mAdapter.setAnswers(mQuestion.options);
        mAdapter.setListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh instance made by the framework has a null question field, so the saved
        // parcelable takes its place before the adapter is built from it.
        if (savedInstanceState != null) {
            mQuestion = savedInstanceState.getParcelable("question");
        }
        // onCreate runs before onCreateView, so the adapter already exists when the list is wired
        // to it.
        mAdapter = new AnswersAdapter(mQuestion.id);
        mAdapter.setAnswers(mQuestion.options);
        mAdapter.setListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_quiz_single, container, false);

        TextView title = v.findViewById(R.id.title);
        title.setText(mQuestion.question);

        mAnswerList = v.findViewById(R.id.answer_options);
        mAnswerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAnswerList.setAdapter(mAdapter);

        return v;
    }

    @Override
    public void onOptionSelected(long questionId, String option) {
        LogUtils.LOGD(TAG, "option " + option + " selected for question " + questionId);
        // With no listener set, a pick is only logged.
        if(mListener != null) {
            mListener.onOptionSelected(questionId, option);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved under the same "question" key that onCreate reads back.
        savedInstanceState.putParcelable("question",mQuestion);
        super.onSaveInstanceState(savedInstanceState);
    }

    public void setListener(OptionSelectionListener listener) {
        this.mListener = listener;
    }
}
