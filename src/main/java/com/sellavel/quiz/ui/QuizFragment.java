/*
 * Runs a quiz as a ViewPager of question pages: it gathers one option per question and hands the
 * full answer map to the host activity after the last question. The quiz is set by newInstance or
 * restored from the "quiz" parcelable. onCreate makes an empty pager adapter, onCreateView
 * attaches it, and onViewCreated fills it with one QuestionFragment per question, each reporting
 * picks back here. onOptionSelected records the answer and either moves the pager on by one page
 * or, on the last question, calls onQuizCompleted. A "Quiz info" menu item shows the prize and
 * sponsor in a dialog.
 */
package com.sellavel.quiz.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sellavel.R;
import com.sellavel.quiz.adapters.QuizViewPagerAdapter;
import com.sellavel.quiz.listeners.OptionSelectionListener;
import com.sellavel.quiz.model.Question;
import com.sellavel.quiz.model.Quiz;
import com.sellavel.quiz.model.QuizInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizFragment extends Fragment implements OptionSelectionListener{

    private Quiz mQuiz;
    private ViewPager mQuizPager;
    /**
     * Built on the child fragment manager, so the question pages are nested in this fragment.
     */
    QuizViewPagerAdapter mAdapter;
    /**
     * Answers keyed by question id as a string; picking again for the same question overwrites the
     * earlier answer. A new empty map is made in each onCreate.
     */
    private Map<String, String> mResponse;
    private ImageView mInfo;

    private Fragment getFragmentForQuestion(Question q){
        QuestionFragment f = QuestionFragment.newInstance(q);
        // Each page reports its picks to this fragment's onOptionSelected.
        f.setListener(this);
        return f;
    }

    public static QuizFragment newInstance(Quiz quiz){
        Bundle args = new Bundle();
        QuizFragment quizFragment = new QuizFragment();
        quizFragment.mQuiz = quiz;
        quizFragment.setArguments(args);
        return quizFragment;
    }

    private void showQuizInfo() {
        // Without a quiz, no dialog is shown.
        if(mQuiz == null) return;
        Context context = getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.layout_quiz_info, null);
        TextView prize = view.findViewById(R.id.prize);
        prize.setText(mQuiz.prize);

        TextView sponsor = view.findViewById(R.id.sponsor);
        sponsor.setText(mQuiz.sponsorer);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.LightDialogTheme);
        alertDialogBuilder.setTitle(null);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        List<Fragment> questions = new ArrayList<>();

        for (Question question :
                mQuiz.questionList) {
            questions.add(getFragmentForQuestion(question));
        }

        mAdapter.setFragments(questions);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if(savedInstanceState!= null){
            mQuiz = savedInstanceState.getParcelable("quiz");
        }
        mAdapter = new QuizViewPagerAdapter(getChildFragmentManager(), new ArrayList<Fragment>());
        mResponse = new HashMap<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add("Quiz info");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_quiz, container, false);

        mQuizPager = v.findViewById(R.id.quiz_pager);

        mQuizPager.setAdapter(mAdapter);

        return v;
    }

    @Override
    public void onOptionSelected(long questionId, String option) {
        int size = mQuiz.questionList.size();

        // The position is found by matching the id; an id not in the quiz is ignored and nothing
        // is recorded.
        int current = -1;
        for (Question question : mQuiz.questionList) {
            if (question.id == questionId) {
                current = mQuiz.questionList.indexOf(question);
                break;
            }
        }

        if (current == -1) {
            return;
        }

        mResponse.put(String.valueOf(questionId), option);

        // size - current == 1 marks the last page. Example: with 5 questions, a pick on index 4
        // completes the quiz, while a pick on index 2 scrolls the pager to page 3. Completion is
        // reported only to a host that implements QuizInterface.
        if (size - current == 1) {
            if (getActivity() instanceof QuizInterface) {
                ((QuizInterface) getActivity()).onQuizCompleted(mResponse);
            }
        } else {
            mQuizPager.setCurrentItem(current + 1, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matched by title, because the item is added without an id.
        if(item.getTitle().equals("Quiz info")){
            showQuizInfo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable("quiz",mQuiz);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Filled here, after onCreateView has attached the adapter to the pager.
        List<Fragment> questions = new ArrayList<>();

        for (Question question :
                mQuiz.questionList) {
            questions.add(getFragmentForQuestion(question));
        }

        mAdapter.setFragments(questions);
    }
}
