/*
 * Hosts the daily quiz flow: fetching the quiz, answering it, collecting contact details, posting
 * the answers, and showing either the result or past quizzes in one content frame. A ViewAnimator
 * switches between loading, error and content children, chosen by view tag. Fetch and post results
 * arrive as bus events while the activity is started, and each handler acts only if it can remove
 * the matching flag from mRunningTask. mCurrentFragments mirrors the shown fragment tags, newest
 * first. It is saved across recreation and drives retainFragment, which rebuilds the screen for
 * the top tag on creation and on resume while a task is pending.
 */
package com.sellavel.quiz.ui;

import static com.norvofen.common.util.LogUtils.LOGD;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.norvofen.common.push.SubscriptionHelper;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.LogUtils;
import com.squareup.otto.Subscribe;
import com.sellavel.R;
import com.sellavel.UjyaaloApplication;
import com.sellavel.quiz.events.ActiveQuizFetchEvent;
import com.sellavel.quiz.events.FetchErrorEvent;
import com.sellavel.quiz.events.PostErrorEvent;
import com.sellavel.quiz.events.PostSuccessEvent;
import com.sellavel.quiz.model.Contact;
import com.sellavel.quiz.model.Quiz;
import com.sellavel.quiz.model.QuizInterface;
import com.sellavel.quiz.utilities.QuizFetchHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class QuizActivity extends AppCompatActivity implements QuizInterface {

    /**
     * Request id passed to fetchDailyQuiz; the ActiveQuizFetchEvent handler ignores replies that
     * carry any other id.
     */
    private static final int REQUEST_CODE_QUIZ_ACTIVITY = 123;
    private static final int REQUEST_ACCOUNT_PICKER = 12345;
    private static final String TAG = "QuizActivity";
    private Quiz mQuiz;
    private Map<String, String> mResponse;
    private FragmentManager mManager;

    /**
     * Cached fragments, each created on first request by its get...Fragment method and reused on
     * later switches within this activity instance.
     */
    private InfoFragment FRAGMENT_INFO;
    private PastQuizFragment FRAGMENT_PAST;
    private QuizFragment FRAGMENT_QUIZ;
    private QuizSubmittedFragment FRAGMENT_SUBMITTED;

    /**
     * retainFragment maps a saved tag back to a fragment by comparing it with these values.
     */
    private final String FRAGMENT_TAG_QUIZ = "fragment_quiz";
    private final String FRAGMENT_TAG_INFO = "fragment_info";
    private final String FRAGMENT_TAG_PAST = "fragment_past";
    private final String FRAGMENT_TAG_SUBMITTED = "fragment_submitted";

    private Contact mContact;
    /**
     * Index 0 is the fragment now shown. In single-fragment mode entries pile up for back
     * navigation; otherwise the list is cut down to the new tag alone.
     */
    private ArrayList<String> mCurrentFragments;

    private View mFragmentContainer;
    private View mTryAgainContainer;
    private TextView mErrorMessage;
    private ViewAnimator mViewController;

    /**
     * Keys stored in mRunningTask for a pending quiz fetch and a pending result post.
     */
    private final int MESSAGE_QUIZ = 0;
    private final int MESSAGE_POST = 1;

    private SubscriptionHelper mSubscriptionHelper = new SubscriptionHelper();
    private Set<Integer> mRunningTask = new HashSet<>();

    /**
     * In single mode with a current fragment, the transaction is added to the back stack under the
     * current top tag so that back returns to it; otherwise the history is cleared. Example:
     * showing info in single mode over the quiz gives ["fragment_info", "fragment_quiz"], and back
     * then pops to the quiz.
     */
    private void changeFragment(Fragment fragment, boolean singleFragmentMode) {
        FragmentTransaction transaction = mManager.beginTransaction();
        if (singleFragmentMode && !mCurrentFragments.isEmpty()) {
            transaction.addToBackStack(mCurrentFragments.get(0));
        } else {
            mCurrentFragments.clear();
        }

        String tag = getFragmentTag(fragment);

        // Dropping an existing copy before inserting at index 0 keeps each tag in the list at most
        // once.
        if(mCurrentFragments.contains(tag)){
            mCurrentFragments.remove(tag);
        }

        mCurrentFragments.add(0, tag);
        transaction.replace(R.id.content_frame, fragment, tag);

        LogUtils.LOGD(TAG, "Adding fragment: " + tag);

        // In non-single mode the whole back stack is popped, so the new fragment is the only
        // screen and a back press finishes the activity.
        if (!singleFragmentMode) {
            mManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        transaction.commit();
        // Runs the replace at once instead of on a later main-loop pass, so the fragment is in
        // place before the caller switches to the content view.
        mManager.executePendingTransactions();
    }

    private String getFragmentTag(Fragment fragment) {
        // Returns an empty string for null. An unknown subclass falls back to the tag the fragment
        // manager gave it, which is null for a fragment that was never added.
        String tag = "";

        if (fragment == null) {
            return tag;
        }

        if (fragment instanceof QuizFragment) {
            tag = FRAGMENT_TAG_QUIZ;
        } else if (fragment instanceof InfoFragment) {
            tag = FRAGMENT_TAG_INFO;
        } else if (fragment instanceof PastQuizFragment) {
            tag = FRAGMENT_TAG_PAST;
        } else if (fragment instanceof QuizSubmittedFragment) {
            tag = FRAGMENT_TAG_SUBMITTED;
        } else {
            tag = fragment.getTag();
        }

        return tag;
    }

    private Fragment getInfoFragment() {
        if (FRAGMENT_INFO == null) {
            // Prefilled from the contact that onContactInfoReceived stores in preferences.
            FRAGMENT_INFO = InfoFragment.newInstance(Contact.getFromPreferences(this));
        }
        return FRAGMENT_INFO;
    }

    private Fragment getPastFragment() {
        if (FRAGMENT_PAST == null) {
            FRAGMENT_PAST = PastQuizFragment.newInstance();
        }
        return FRAGMENT_PAST;
    }

    private Fragment getQuizFragment() {
        if(FRAGMENT_QUIZ == null){
            // Built from whatever mQuiz holds at the first call; later calls return this same
            // instance.
            FRAGMENT_QUIZ = QuizFragment.newInstance(mQuiz);
        }
        return FRAGMENT_QUIZ;
    }

    private Fragment getSubmittedFragment() {
        if (FRAGMENT_SUBMITTED == null) {
            FRAGMENT_SUBMITTED = QuizSubmittedFragment.newInstance();
        }
        return FRAGMENT_SUBMITTED;
    }

    private void loadQuiz() {
        UjyaaloApplication.getAndroidId();
        // The loading view is shown, and the flag is set before the fetch, so the reply handler
        // finds the flag when the reply arrives.
        showLoadingView();
        mRunningTask.add(MESSAGE_QUIZ);
        QuizFetchHelper.fetchDailyQuiz(REQUEST_CODE_QUIZ_ACTIVITY);
    }

    /**
     * With no history, the past-quiz list is shown. Otherwise the back stack is popped down to and
     * including the current tag, and that fragment is added again. Info is re-added in single
     * mode, the other three in non-single mode.
     */
    private void retainFragment() {
        if (mCurrentFragments.isEmpty()) {
            LogUtils.LOGD(TAG, "No fragment history. Loading quiz");
            changeFragment(getPastFragment(),false);
            showContentView();
        } else {
            String current = mCurrentFragments.get(0);
            LogUtils.LOGD(TAG, "Fragments on stack: " + mManager.getFragments().toString());
            LogUtils.LOGD(TAG, "Loading fragment from back stack: " + current);
            mManager.popBackStack(current, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            LogUtils.LOGD(TAG, "Fragments on stack: " + mManager.getFragments().toString());

            // The tag becomes a small index for the second switch; an unmatched tag leaves -1 and
            // reaches the default branch.
            int i = -1;
            switch (current){
                case FRAGMENT_TAG_QUIZ:
                    i = 0;
                    break;
                case FRAGMENT_TAG_INFO:
                    i = 1;
                    break;
                case FRAGMENT_TAG_PAST:
                    i = 2;
                    break;
                case FRAGMENT_TAG_SUBMITTED:
                    i = 3;
                    break;
            }

            Fragment fragment;
            switch (i){
                case 0:
                    fragment = getQuizFragment();
                    changeFragment(fragment,false);
                    break;
                case 1:
                    // Info keeps single mode so the entries below it in the history stay available
                    // to back navigation.
                    changeFragment(getInfoFragment(),true);
                    break;
                case 2:
                    fragment = getPastFragment();
                    changeFragment(fragment,false);
                    break;
                case 3:
                    fragment = getSubmittedFragment();
                    changeFragment(fragment,false);
                    break;
                default:
                    // An unknown tag restarts the quiz fetch and returns early, leaving the
                    // loading view shown until the reply arrives.
                    loadQuiz();
                    return;
            }
            showContentView();
        }
    }

    private void showContentView() {
        showView("content");
    }

    private void showErrorView() {
        mErrorMessage.setText("Cannot load data. Please try again later");
        showView("error");
    }

    private void showErrorView(String message) {
        mErrorMessage.setText(message);
        showView("error");
    }

    private void showLoadingView() {
        showView("loading");
    }

    private boolean showView(String tag) {
        LOGD(TAG, "Showing view: " + tag);
        // When no child carries the tag, findViewWithTag gives null and indexOfChild gives -1, so
        // the displayed child stays as it was and false is returned.
        int indexOfChild = mViewController.indexOfChild(mViewController.findViewWithTag(tag));
        if (indexOfChild != -1) {
            mViewController.setDisplayedChild(indexOfChild);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // With more than one tag, the fragment manager's stack is popped and the top tag is
        // dropped so the list matches it; with one tag or none, the activity finishes.
        if (mCurrentFragments.size() > 1) {
            LOGD(TAG, "Fragments on stack: " + mCurrentFragments.toString());
            mManager.popBackStack();
            LOGD(TAG, "Removing fragment: " + mCurrentFragments.get(0));
            mCurrentFragments.remove(0);
            LOGD(TAG, "Showing fragment: " + mCurrentFragments.get(0));
            LOGD(TAG, "Items on stack: " + mCurrentFragments.toString());
        } else {
            finish();
        }
    }

    @Override
    public void onContactInfoReceived(Contact contact) {
        // Saved before submitting, so getInfoFragment prefills these details next time.
        contact.saveToPreferences(this);
        submitQuiz(contact);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        TextView title = findViewById(R.id.toolbar_title);

        mFragmentContainer = findViewById(R.id.content_frame);

        mTryAgainContainer = findViewById(R.id.try_again_view);
        mTryAgainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuiz();
            }
        });
        mErrorMessage = findViewById(R.id.error_message);
        mViewController = findViewById(R.id.flipper);

        mManager = getSupportFragmentManager();
        mCurrentFragments = new ArrayList<>();

        // Restores the quiz, the answers and the tag list from the keys written in
        // onSaveInstanceState. A null answer map was saved as JSON null and reads back as null.
        if (savedInstanceState != null) {
            LOGD(TAG, "Using fragment from fragment manager");
            mQuiz = savedInstanceState.getParcelable("quiz");

            mResponse = new HashMap<>();
            Gson g = new Gson();
            mResponse = g.fromJson(savedInstanceState.getString("response"), mResponse.getClass());

            mCurrentFragments = savedInstanceState.getStringArrayList("current_fragment");
        }

        // The loading view stays shown if retainFragment starts a fetch; otherwise retainFragment
        // switches to the content view.
        showLoadingView();
        retainFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_quiz, menu);

        return true;
    }

    @Subscribe
    public void onFetchError(FetchErrorEvent event) {
        // Fetch events are taken only while a quiz fetch is pending; remove returning false means
        // this activity did not start one. A past-list failure is never this activity's fetch.
        if(event.sender.equals("past") || !mRunningTask.remove(MESSAGE_QUIZ)){
            return;
        }
        LogUtils.LOGE(TAG, event.message);
        // A status of ERROR_WITH_MESSAGE carries text to show as is; any other status shows the
        // generic message.
        if (event.status == QuizFetchHelper.ERROR_WITH_MESSAGE) {
            showErrorView(event.message);
        } else {
            showErrorView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_notification:
                // check is the new state. An item that is checked now is being turned off, so the
                // topic is unsubscribed; an unchecked item is being turned on.
                boolean check = !item.isChecked();
                if (item.isChecked()) {
                    mSubscriptionHelper.unsubscribe("quiz");
                } else {
                    mSubscriptionHelper.subscribe("quiz");
                }

                // Stores the choice that onPrepareOptionsMenu reads to set the checkmark.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("QUIZ_NOTIFY", check).apply();
                item.setChecked(check);
                return false;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe
    public void onPostError(PostErrorEvent event) {
        // A post error is handled only while a post is pending. An "already submitted" code is
        // treated as a successful submission: it is recorded and the submitted screen is shown.
        // Any other error just returns to the content view.
        if(!mRunningTask.remove(MESSAGE_POST)){
            return;
        }
        LogUtils.LOGE(TAG, event.message);
        if(event.code == QuizFetchHelper.ERROR_FORM_ALREADY_SUBMITTED){
            Snackbar.make(mFragmentContainer, "You have already answered today's quiz. Try again tomorrow", Snackbar.LENGTH_SHORT).show();
            onQuizSubmitted(event.id);
        }
        showContentView();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Defaults to true, so the item shows as checked until the user turns it off.
        boolean notify = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("QUIZ_NOTIFY", true);
        menu.findItem(R.id.action_notification).setChecked(notify);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onQuizCompleted(Map<String, String> response) {
        // Kept for submitQuiz. The quiz id and the answers as JSON are also written to preferences
        // before the info screen opens in single mode, so back leads to the quiz again.
        mResponse = response;

        Gson gson = new Gson();
        // Serialized as a plain JSON object that maps each question id to the chosen option.
        String result = gson.toJson(response, Map.class);

        LOGD(TAG, result);

        LOGD(TAG, "Response obtained, showing info fragment");

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = p.edit();
        editor.putLong("LAST_QUIZ", mQuiz.id);
        editor.putString("LAST_RESPONSE", result);
        editor.apply();

        changeFragment(getInfoFragment(), true);
    }

    @Subscribe
    public void onQuizReceived(ActiveQuizFetchEvent event){
        // A reply to another request is skipped before the pending flag is cleared, so it leaves
        // this activity's own fetch pending.
        if(event.requestId != REQUEST_CODE_QUIZ_ACTIVITY){
            return;
        }

        if(!mRunningTask.remove(MESSAGE_QUIZ)){
            return;
        }

        onQuizReceived(event.quiz);
    }

    @Override
    public void onQuizReceived(Quiz quiz) {
        mQuiz = quiz;

        LOGD(TAG, quiz.toString());
        LOGD(TAG, "Quiz obtained, showing quiz fragment");

        // Non-single mode, so the history is reset to just the quiz.
        changeFragment(getQuizFragment(), false);
        showContentView();
    }

    @Override
    public void onQuizStart() {
        loadQuiz();
    }

    @Override
    public void onQuizSubmitted(long id) {

        // One flag per quiz; for example, id 42 gives the key "QUIZ_SUBMITTED_42".
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("QUIZ_SUBMITTED_" + id, true).apply();

        changeFragment(getSubmittedFragment(), false);
        showContentView();
    }

    @Subscribe
    public void onQuizSubmitted(PostSuccessEvent event){
        if(!mRunningTask.remove(MESSAGE_POST)){
            return;
        }
        onQuizSubmitted(event.id);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen is rebuilt on resume only while a fetch or a post is pending.
        if(mRunningTask.isEmpty()) return;

        retainFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Keys match the ones onCreate reads on recreation.
        outState.putParcelable("quiz", mQuiz);

        Gson g = new Gson();
        outState.putString("response", g.toJson(mResponse));

        outState.putStringArrayList("current_fragment", mCurrentFragments);

        LOGD(TAG, "Saving activity information");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onShowPastQuestions() {
        // A new PastQuizFragment each time, not the cached one.
        changeFragment(PastQuizFragment.newInstance(), false);
        showContentView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the @Subscribe handlers receive
        // events only while the activity is started.
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusProvider.getUIBusInstance().unregister(this);
    }

    public void submitQuiz(Contact contact) {
        // With no answers collected, nothing is posted and the loading view is not shown.
        if (mResponse == null) {
            return;
        }
        String deviceId = UjyaaloApplication.getAndroidId();
        showLoadingView();
        // The flag is set before the post, so the success and error handlers accept the reply.
        mRunningTask.add(MESSAGE_POST);
        QuizFetchHelper.postResult(mQuiz.id, deviceId, mResponse, contact);
    }
}
