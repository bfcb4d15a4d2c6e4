/*
 * Shows past quizzes and the active quiz in one swipe-to-refresh list, fed by Otto bus events that
 * arrive only while registered between onStart and onStop. Requests go out through
 * QuizFetchHelper; isWaitingForContent and isWaitingForActiveQuiz let a fetch of each kind go out
 * only while its flag is clear, and the spinner stops only when both are clear. Server pages
 * advance a cursor, and CURSOR_END marks that no further pages exist.
 */
package com.sellavel.quiz.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.LogUtils;
import com.squareup.otto.Subscribe;
import com.sellavel.R;
import com.sellavel.quiz.adapters.PastQuizAdapter;
import com.sellavel.quiz.events.ActiveQuizFetchEvent;
import com.sellavel.quiz.events.FetchErrorEvent;
import com.sellavel.quiz.events.PastQuizFetchEvent;
import com.sellavel.quiz.listeners.PastQuizListener;
import com.sellavel.quiz.model.Quiz;
import com.sellavel.quiz.model.QuizInterface;
import com.sellavel.quiz.utilities.QuizFetchHelper;

public class PastQuizFragment extends Fragment implements PastQuizListener {

    private static final String TAG = "PastQuizFragment";
    private static final int REQUEST_CODE_PAST_QUIZ = 231;

    private static final int PAST_QUESTIONS_LOAD_COUNT = 20;
    /**
     * Sentinel kept in mCursor after the last page; it is never sent, requestPastQuestions turns
     * it into null.
     */
    private static final String CURSOR_END = "NUL";

    /**
     * Set by a past-quiz error; while true, requestPastQuestions does nothing, until
     * resetErrorFlagLater clears it.
     */
    private boolean mError = false;

    private SwipeRefreshLayout mSwipeContainer;
    private RecyclerView mPastQuestionList;

    private String mCursor;

    private PastQuizAdapter mAdapter;
    private Quiz mActiveQuiz;
    private boolean isWaitingForActiveQuiz;
    private boolean isWaitingForContent;
    /**
     * True from a cache delivery until the next server page, and passed to addPastQuestions with
     * that page.
     */
    private boolean dataLoadedFromCache;

    private void handleUiRefreshFinished() {
        if (!isWaitingForActiveQuiz && !isWaitingForContent) {
            // no currently loading data, disable refresh
            mSwipeContainer.setRefreshing(false);
        }
    }

    private void handleUiRefreshStarted() {
        mSwipeContainer.setRefreshing(true);
    }

    public static PastQuizFragment newInstance() {
        Bundle args = new Bundle();

        PastQuizFragment fragment = new PastQuizFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks for the adapter's item count minus 2, e.g. 22 items ask for 20, from cache with a null
     * cursor, then forces an active-quiz fetch.
     */
    private void refreshData() {
        // request new list of data
        requestPastQuestions(mAdapter.getItemCount() - 2, null, true);
        requestActiveQuiz(true);
    }

    private void requestPastQuestions(int count, String currentCursor, boolean fromCache) {
        // During the error cool-down the call is dropped before the spinner starts.
        if (mError) return;
        handleUiRefreshStarted();
        if (!fromCache) {
            mAdapter.setWaiting(true);
        }
        // With a fetch already pending the spinner still starts but no second fetch is sent.
        if (!isWaitingForContent) {
            if (CURSOR_END.equals(currentCursor)) {
                // no more items in the queue.
                currentCursor = null;
            }

            QuizFetchHelper.fetchPastQuestions(currentCursor, count);
            isWaitingForContent = true;
        }
    }

    private void resetErrorFlagLater() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mError = false;
            }
        }, 1500);
    }

    @Subscribe
    public void onActiveQuizReceived(ActiveQuizFetchEvent event) {
        mActiveQuiz = event.quiz;
        mAdapter.setActiveQuiz(mActiveQuiz);

        // Clears the pending flag first so handleUiRefreshFinished can see whether the past-quiz
        // fetch is also done.
        isWaitingForActiveQuiz = false;
        handleUiRefreshFinished();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retain this fragment
        setRetainInstance(true);

        // Retained across configuration changes, the adapter and its data outlive the views;
        // onCreateView only attaches it to the new list.
        mAdapter = new PastQuizAdapter(getContext());
        mAdapter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSwipeContainer = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_past_question, container, false);
        mPastQuestionList = mSwipeContainer.findViewById(R.id.quiz_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mPastQuestionList.setLayoutManager(layoutManager);
        mPastQuestionList.setAdapter(mAdapter);

        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        setHasOptionsMenu(true);
        return mSwipeContainer;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onPastQuestionReceived(PastQuizFetchEvent event) {
        // Cached data replaces the list wholesale and leaves mCursor and isWaitingForContent as
        // they were.
        if (event.fromCache) {
            dataLoadedFromCache = true;
            mAdapter.setPastQuestions(event.quizes);
        } else {
            // For a server page, an empty cursor or empty page switches to CURSOR_END; e.g. cursor
            // "" with 5 quizzes still adds those 5 but ends paging.
            mCursor = event.cursor;
            // if the cursor is empty, we are in no more item mode
            if (mCursor.isEmpty() || event.quizes.isEmpty()) {
                mCursor = CURSOR_END;
                mAdapter.isNewItemsAvailable(false);
            }
            LogUtils.LOGD(TAG, "new cursor:" + mCursor);
            // dataLoadedFromCache is consumed here, so only the first server page after a cache
            // load gets true.
            mAdapter.addPastQuestions(event.quizes, dataLoadedFromCache);
            dataLoadedFromCache = false;
            mAdapter.setWaiting(false);
            isWaitingForContent = false;
            requestActiveQuiz(false);
        }
        handleUiRefreshFinished();
    }

    @Subscribe
    public void onPastQuizFetchError(FetchErrorEvent error) {
        LogUtils.LOGD(TAG, new Gson().toJson(error));
        // Any sender other than "past" counts as an active-quiz failure.
        if (error.sender.equals("past")) {
            isWaitingForContent = false;
            mError = true;
            resetErrorFlagLater();
            LogUtils.LOGD(TAG, "Notifying past fragment for error");
            showFetchError("Could not load past quiz");
            mAdapter.setWaiting(false);
            requestActiveQuiz(false);
        } else {
            isWaitingForActiveQuiz = false;
            // Ids of 0 and up are real quizzes and are kept; the negative placeholder ids below
            // can still be replaced.
            if (mActiveQuiz != null && mActiveQuiz.id >= 0) {
                // There is already a quiz in place dont make any changes to that
                handleUiRefreshFinished();
                return;
            }
            // Placeholders hold only an id: -1 for an unknown error, -2 for that exact message;
            // other errors store null, which lets the next non-forced requestActiveQuiz retry,
            // while a placeholder blocks it.
            if (error.status == QuizFetchHelper.UNKNOWN_ERROR) {
                mActiveQuiz = new Quiz();
                mActiveQuiz.id = -1;
            } else if (error.message.equals("No quiz active at this time. Try again later")) {
                mActiveQuiz = new Quiz();
                mActiveQuiz.id = -2;
            } else {
                // There seem to be an error.
                mActiveQuiz = null;
            }

            mAdapter.setActiveQuiz(mActiveQuiz);
        }
        handleUiRefreshFinished();
    }

    @Override
    public void onQuizStart() {
        if (getActivity() instanceof QuizInterface) {
            ((QuizInterface) getActivity()).onQuizStart();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; events posted while stopped do not reach this fragment.
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getUIBusInstance().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // request old list of data
        requestPastQuestions(PAST_QUESTIONS_LOAD_COUNT, null, true);
    }

    @Override
    public void requestActiveQuiz(boolean forceRefresh) {
        // if data already exists then dont refresh.
        if (!forceRefresh && mActiveQuiz != null) return;
        handleUiRefreshStarted();
        // fetch from server unless a request is already pending
        if (!isWaitingForActiveQuiz) {
            QuizFetchHelper.fetchDailyQuiz(REQUEST_CODE_PAST_QUIZ);
            isWaitingForActiveQuiz = true;
        }
    }

    @Override
    public void requestPastQuestions() {
        // Paging request: nothing once the end is reached, otherwise the next 20 from the saved
        // cursor.
        if (CURSOR_END.equals(mCursor)) return;
        requestPastQuestions(PAST_QUESTIONS_LOAD_COUNT, mCursor, false);
    }

    public void showFetchError(String message) {
        // getView() is null before onCreateView and after the view is destroyed, so the snackbar
        // is skipped then.
        if (getView() != null) {
            Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
        }

        if (mSwipeContainer != null) {
            // Stops the spinner directly, without checking the pending flags as
            // handleUiRefreshFinished does.
            mSwipeContainer.setRefreshing(false);
        }
    }
}
