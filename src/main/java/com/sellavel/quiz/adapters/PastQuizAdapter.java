/*
 * Lists quizzes in one RecyclerView. Position 0 is the active quiz, the past quizzes follow with
 * the newest first, and the last position is a footer that asks for the next page. Past quizzes
 * are kept in a SortedList whose callback shifts every change notification by one to make room for
 * the active row. The listener supplies the data: binding the footer calls requestPastQuestions,
 * and binding the active row with no quiz calls requestActiveQuiz. The results come back through
 * addPastQuestions, setPastQuestions and setActiveQuiz. The isWaitingForContent flag is set by
 * setWaiting and cleared when a page is added, and it stops the footer from asking again while a
 * request is pending.
 */
package com.sellavel.quiz.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.google.gson.Gson;
import com.norvofen.common.nepcal.DateConverter;
import com.norvofen.common.nepcal.EnglishDate;
import com.norvofen.common.nepcal.NepaliDate;
import com.norvofen.common.util.LogUtils;
import com.sellavel.R;
import com.sellavel.quiz.listeners.PastQuizListener;
import com.sellavel.quiz.model.Question;
import com.sellavel.quiz.model.Quiz;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PastQuizAdapter extends RecyclerView.Adapter<PastQuizAdapter.PastQuizHolder> {
    private static final String TAG = "PastQuizAdapter";
    private static final int TYPE_PAST_QUIZ = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_ACTIVE_QUIZ = 2;
    private final String CURSOR_START = "NIL";
    private final String CURSOR_END = "NUL";
    /**
     * When this is false, binding the footer no longer requests more quizzes.
     */
    private boolean isNewItemsAvailable = true;
    private SortedList<Quiz> mPastQuizes;
    private boolean isWaitingForContent = false;
    private PastQuizListener mListener;
    private Quiz mActiveQuiz;
    private boolean isWaitingForQuiz = true;
    private boolean isDataFromCache;

    private String mNextCursor = CURSOR_START;
    private boolean mError = false;
    private boolean isRefreshing = false;

    public PastQuizAdapter(Context context) {
        mPastQuizes = new SortedList<>(Quiz.class, new SortedList.Callback<Quiz>() {
            @Override
            public int compare(Quiz o1, Quiz o2) {
                // Sorts by activationDate with the larger value first; for example, a quiz at 200
                // comes before one at 100.
                return (int) (o2.activationDate - o1.activationDate);
            }

            @Override
            public boolean areContentsTheSame(Quiz oldItem, Quiz newItem) {
                // Identity and content both rest on Quiz.equals, so indexOf in addPastQuestions
                // finds an existing entry only when equals matches it.
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(Quiz item1, Quiz item2) {
                return item1.equals(item2);
            }

            //Positions are offset by 1 since the active quiz occupies position 0
            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position + 1, count);
            }

            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position + 1, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition + 1, toPosition + 1);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position + 1, count);
            }
        });

    }

    @Override
    public void onBindViewHolder(PastQuizHolder holder, int position) {
        if(getItemViewType(position) == TYPE_LOADING) {
            bindLoadingView(holder);
        }else if(getItemViewType(position) == TYPE_PAST_QUIZ) {
            bindPastQuestion(holder, position);
        } else if(getItemViewType(position) == TYPE_ACTIVE_QUIZ) {
            bindActiveQuestion(holder, position);
        }
    }

    @Override
    public PastQuizHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        if(viewType == TYPE_LOADING) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_past_question, parent, false);
        }else if(viewType == TYPE_ACTIVE_QUIZ) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_active_question, parent, false);
        }else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_past_question, parent, false);
        }

        return new PastQuizHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is checked before the active row. With no past quizzes the count is 2, so
        // position 0 is the active row and position 1 is the footer.
        if(position == getItemCount() - 1)
            return TYPE_LOADING;
        else if(position == 0) {
            return TYPE_ACTIVE_QUIZ;
        }

        return TYPE_PAST_QUIZ;
    }

    @Override
    public int getItemCount() {
        // Two extra rows are added: the active quiz at the top and the loading footer at the
        // bottom. With 5 past quizzes the count is 7.
        return mPastQuizes.size() + 2;
    }

    public void setListener(PastQuizListener listener) {
        mListener = listener;
    }

    public void isNewItemsAvailable(boolean available) {
        isNewItemsAvailable = available;
    }

    public void setPastQuestions(List<Quiz> quizzes) {
        // Uses the update-or-add path, so incoming quizzes replace equal entries already in the
        // list.
        addPastQuestions(quizzes,true);
    }

    public void setActiveQuiz(Quiz quiz) {
        mActiveQuiz = quiz;
        refreshActiveQuiz();
    }

    /**
     * Batched updates hold back the SortedList's notifications until endBatchedUpdates. The
     * finally block reaches that call even if an item throws, and it also clears the pending flag
     * so the footer can ask for more.
     */
    public void addPastQuestions(List<Quiz> quizzes, boolean overrideCache) {
        mPastQuizes.beginBatchedUpdates();

        try {
            if(overrideCache) {
                for (Quiz q : quizzes) {
                    // An entry equal to q is replaced in place, so the new data wins; otherwise q
                    // is inserted at its sorted place.
                    int index = mPastQuizes.indexOf(q);

                    if(index != -1) {
                        mPastQuizes.updateItemAt(index, q);
                    } else  {
                        mPastQuizes.add(q);
                    }

                    // Marks every past quiz row, from 1 through size, as changed. With 4 past
                    // quizzes, rows 1 to 4 rebind. This runs once for each incoming quiz.
                    notifyItemRangeChanged(1, getItemCount() - 2); //Adding 1 to position since our quiz start view from position 1
                }
            } else {
                // Without overrideCache, the whole incoming list goes to the SortedList's addAll
                // in one call.
                mPastQuizes.addAll(quizzes);
            }
        }finally {
            mPastQuizes.endBatchedUpdates();
            isWaitingForContent = false;
        }
    }

    public void setWaiting(Boolean wait) {
        isWaitingForContent = wait;
        // The footer rebind is posted 100 ms later on a Handler for the calling thread's looper,
        // so it runs after this call returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLoadingView();
            }
        },100);
    }

    //Bind loading view here
    private void bindLoadingView(PastQuizHolder holder) {
        // Binding the footer is what triggers the next page request. It fires each time the footer
        // is bound while more items may exist and no page is already pending.
        if(isNewItemsAvailable && !isWaitingForContent && mListener != null) {
            // The request is posted 200 ms later instead of being made during the bind itself.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListener.requestPastQuestions();
                }
            },200);
        }

        // The footer container is hidden on every bind, so the footer row shows no content.
        holder.container.setVisibility(View.GONE);
    }

    public Quiz getItem(int position) {
        // Takes an adapter position, so position 1 maps to the first past quiz at index 0.
        return mPastQuizes.get(position - 1); //Offsetting 1 position for the active quiz view
    }


    private void bindPastQuestion(PastQuizHolder holder, int position) {
        Quiz quiz = getItem(position);
        Context context = holder.itemView.getContext();

        //We have added 1 position to make space for active quiz
        int count = holder.getLayoutPosition();

        // The first past quiz sits at position 1 and shows "1", the second shows "2", and so on.
        holder.count.setText(String.valueOf(count));

        // Child rows are cleared first, because a recycled holder still carries the views from the
        // quiz it showed before.
        holder.questions.removeAllViews();

        for(Question question : quiz.questionList) {
            View questionAnswer = View.inflate(context, R.layout.layout_past_question_answer, null);
            TextView questionText = questionAnswer.findViewById(R.id.question);
            TextView answerText = questionAnswer.findViewById(R.id.answer);

            questionText.setText(question.question);

            answerText.setVisibility(View.VISIBLE);
            // The answer line shows the text of the correct option, looked up by answerKey in the
            // question's options map.
            answerText.setText(question.options.get(question.answerKey));

            holder.questions.addView(questionAnswer);
        }

        holder.winners.removeAllViews();

        if(quiz.winners == null || quiz.winners.isEmpty()){
            TextView winnerText = (TextView) View.inflate(context,R.layout.layout_past_winnner, null);
            winnerText.setText("No winners were announced for this quiz.");

            holder.winners.addView(winnerText);
        } else {
            int rank = 1;
            for(Map<String, String> user : quiz.winners) {
                TextView winnerText = (TextView) View.inflate(context,R.layout.layout_past_winnner, null);

                // Winners are numbered from 1 in list order; for example, rank 2 with name A and
                // country B reads "2. A, B". Without a country key, only the name follows the
                // number.
                winnerText.setText(rank++ + ". " + user.get("name") + (user.containsKey("country") ? ", " + user.get("country") : ""));

                holder.winners.addView(winnerText);
            }
        }

        // activationDate is in seconds, so it is scaled to milliseconds. Calendar months start at
        // 0, hence the +1 before building the EnglishDate that DateConverter turns into the
        // NepaliDate shown.
        Date date = new Date(quiz.activationDate * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        NepaliDate nepaliDate = DateConverter.convert(new EnglishDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        holder.date.setText(nepaliDate.toString());

        // The prize and sponsor rows, label and value together, are shown only when their text is
        // not empty.
        if(TextUtils.isEmpty(quiz.prize)) {
            holder.prizeLabel.setVisibility(View.GONE);
            holder.prize.setVisibility(View.GONE);
        }else {
            holder.prize.setText(quiz.prize);
            holder.prizeLabel.setVisibility(View.VISIBLE);
            holder.prize.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(quiz.sponsorer)) {
            holder.sponsorLabel.setVisibility(View.GONE);
            holder.sponsor.setVisibility(View.GONE);
        }else {
            holder.sponsorLabel.setVisibility(View.VISIBLE);
            holder.sponsor.setVisibility(View.VISIBLE);
            holder.sponsor.setText(quiz.sponsorer);
        }
    }

    private void refreshActiveQuiz() {
        notifyItemChanged(0);
    }

    private void refreshLoadingView() {
        notifyItemChanged(getItemCount()-1); //the loading view is visible at the end of list
    }

    /**
     * Shows the user's own answers for the active quiz when it was submitted, using the last quiz
     * id and responses stored in the default SharedPreferences.
     */
    private void bindActiveQuestion(PastQuizHolder holder, int position) {
        Quiz quiz = mActiveQuiz;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(holder.itemView.getContext());
        long lastQuizId = preferences.getLong("LAST_QUIZ", -1);
        // The stored responses map a question id, as text, to an option key, and Gson reads them
        // into a raw HashMap.
        Map lastResponses = new Gson().fromJson(preferences.getString("LAST_RESPONSE", ""), HashMap.class);

        if(quiz != null) {
            LogUtils.LOGD(TAG, new Gson().toJson(quiz));
        }

        // With no active quiz, the row is hidden and the listener is asked to load one.
        // setActiveQuiz later rebinds position 0 with the result.
        if(quiz == null) {
            holder.container.setVisibility(View.GONE);
            if (mListener != null)
                mListener.requestActiveQuiz(true);

            return;
        }else {
            if(quiz.id==-2)
                holder.container.setVisibility(View.VISIBLE);
        }

        // The submitted flag is stored for each quiz under a key that ends with the quiz id.
        boolean submitted = PreferenceManager.getDefaultSharedPreferences(holder.itemView.getContext()).getBoolean("QUIZ_SUBMITTED_"+quiz.id, false);

        //We bind error questionas here, so we need to
        // populate the error values as the active quiz to add it as an item
        if(quiz.id == -1) {
            quiz.questionList = new ArrayList<>();
            Question question = new Question();
            question.question = "Could not load active quiz at this time. Try again later";
            quiz.activationDate = System.currentTimeMillis() / 1000;
            quiz.questionList.add(question);
        }else if(quiz.id==-2){
            quiz.questionList=new ArrayList<>();
            Question question = new Question();
            question.question= "No quiz active at this time. Try again later";
            quiz.activationDate = System.currentTimeMillis() / 1000;
            quiz.questionList.add(question);
        }

        holder.container.setVisibility(View.VISIBLE);
        Context context = holder.itemView.getContext();

        //In case we would have to refresh the contents of the question list, we need to remove the older items
        holder.questions.removeAllViews();

        for(Question question : quiz.questionList) {
            View questionAnswer = View.inflate(context, R.layout.layout_past_question_answer, null);
            TextView questionText = questionAnswer.findViewById(R.id.question);
            TextView answerText = questionAnswer.findViewById(R.id.answer);

            questionText.setText(question.question);

            // The user's own answer is shown only when this quiz was submitted and matches the
            // stored last quiz id; otherwise the answer line is hidden.
            if(submitted && lastQuizId != -1 && lastQuizId == quiz.id) {
                LogUtils.LOGD(TAG, new Gson().toJson(lastResponses));
                LogUtils.LOGD(TAG, new Gson().toJson(question.options));

                answerText.setVisibility(View.VISIBLE);
                // Finds the stored response by the question id as a string, then uses that option
                // key to fetch the option's text.
                answerText.setText(question.options.get(lastResponses.get(String.valueOf(question.id))));
            }else {
                answerText.setVisibility(View.GONE);
            }

            holder.questions.addView(questionAnswer);
        }

        // Visibility, text, click listener and icon are all set on every bind, because the holder
        // may be recycled from another state.
        holder.action.setVisibility(View.VISIBLE);
        if(submitted) {
            holder.action.setText("Submitted");
            // Clearing the listener stops a recycled row from starting a quiz that has already
            // been submitted.
            holder.action.setOnClickListener(null);
            holder.icon.setImageResource(R.drawable.ic_star_on);
            holder.icon.setBackgroundResource(R.drawable.bg_past_question_counter_completed);
        }else {
            if(quiz.id == -1 || quiz.id == -2) { //If theres an error duirng load of quiz or empty quiz, disable the action button
                // Hidden only for this bind; a later bind with a real quiz shows it again.
                holder.action.setVisibility(View.GONE);
            }else{
                holder.action.setText("Start quiz");
                holder.action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mListener != null)
                            mListener.onQuizStart();
                    }
                });
            }
            holder.icon.setImageResource(R.drawable.ic_star_off);
            holder.icon.setBackgroundResource(R.drawable.bg_past_question_counter);
        }

        Date date = new Date(quiz.activationDate * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        NepaliDate nepaliDate = DateConverter.convert(new EnglishDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        holder.date.setText(nepaliDate.toString());

        // The prize and sponsor block is hidden for the message quizzes -1 and -2.
        if(quiz.id==-1 || quiz.id==-2)
            holder.infoContainer.setVisibility(View.GONE);
        else{
            holder.infoContainer.setVisibility(View.VISIBLE);

            if(TextUtils.isEmpty(quiz.prize)) {
                holder.prizeLabel.setVisibility(View.GONE);
                holder.prize.setVisibility(View.GONE);
            }else {
                holder.prize.setText(quiz.prize);
                holder.prizeLabel.setVisibility(View.VISIBLE);
                holder.prize.setVisibility(View.VISIBLE);
            }

            if(TextUtils.isEmpty(quiz.sponsorer)) {
                holder.sponsorLabel.setVisibility(View.GONE);
                holder.sponsor.setVisibility(View.GONE);
            }else {
                holder.sponsorLabel.setVisibility(View.VISIBLE);
                holder.sponsor.setVisibility(View.VISIBLE);
                holder.sponsor.setText(quiz.sponsorer);
            }
        }
    }

    /**
     * Holds every view that any of the three layouts may contain. findViewById gives null for ids
     * the inflated layout lacks, so each bind touches only the fields its own layout has.
     */
    public static class PastQuizHolder extends RecyclerView.ViewHolder {
        ProgressBar progress;
        LinearLayout questions;
        LinearLayout winners;
        TextView count;
        View prizeLabel;
        View sponsorLabel;
        TextView prize;
        TextView sponsor;
        TextView date;
        View infoContainer;
        View container;
        TextView action;
        ImageView icon;

        public PastQuizHolder(View itemView) {
            super(itemView);

            progress = itemView.findViewById(R.id.progress);
            questions = itemView.findViewById(R.id.questions);
            winners = itemView.findViewById(R.id.winners);
            count = itemView.findViewById(R.id.count);
            prizeLabel = itemView.findViewById(R.id.prize_label);
            sponsorLabel = itemView.findViewById(R.id.sponsor_label);
            prize = itemView.findViewById(R.id.prize);
            sponsor = itemView.findViewById(R.id.sponsor);
            date = itemView.findViewById(R.id.date);
            infoContainer = itemView.findViewById(R.id.info_container);
            container = itemView.findViewById(R.id.container);
            action = itemView.findViewById(R.id.quiz_continue);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
