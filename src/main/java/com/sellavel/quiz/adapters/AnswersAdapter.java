/*
 * Shows a question's answer options as rows followed by one extra confirm row, and reports the
 * chosen option key to a listener. setAnswers fills a SortedList of option keys and keeps the map
 * that gives each key its text. The SortedList's adapter callback turns each change in the key
 * list into a notification on this adapter. Tapping an option row stores its adapter position as
 * the selection and rebinds the old and new rows. Tapping the confirm row turns that position back
 * into a key and passes it, with the question id, to the listener.
 */
package com.sellavel.quiz.adapters;

import android.animation.Animator;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.sellavel.R;
import com.sellavel.quiz.listeners.OptionSelectionListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

public class AnswersAdapter extends RecyclerView.Adapter<AnswersAdapter.AnswerHolder> {
    private final int VIEWTYPE_ACTION = 1;
    private final int VIEWTYPE_OPTION = 0;
    private Map<String, String> mDataset = new HashMap<>();
    private SortedList<String> mAnswerKeys;
    /**
     * Adapter position of the selected option, or -1 when none is selected. The confirm row does
     * nothing while this is -1.
     */
    private int mSelectedOption = -1;
    private OptionSelectionListener mListener;
    private long questionId;

    public AnswersAdapter(long questionId) {
        // SortedListAdapterCallback passes each insert, remove, move and change in the key list
        // straight to this adapter's notify methods, at the same positions, because option rows
        // start at position 0.
        mAnswerKeys = new SortedList<>(String.class, new SortedListAdapterCallback<String>(AnswersAdapter.this) {
            @Override
            public int compare(String o1, String o2) {
                //Letting the key "action" to always appear in the end. i.e as the last item in this sorted list
                if (o1.equals("action"))
                    return 1;
                if(o2.equals("action"))
                    return -1;
                // Keys other than "action" keep natural string order, e.g. "a", then "b", then
                // "c".
                return o1.compareTo(o2);
            }

            @Override
            public boolean areContentsTheSame(String oldItem, String newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(String item1, String item2) {
                return item1.equals(item2);
            }
        });

        this.questionId = questionId;

    }

    @Override
    public void onBindViewHolder(AnswerHolder holder, int position) {
        if(getItemViewType(position) == VIEWTYPE_ACTION) {
            bindConfirmAction(holder);
        }else {
            // Option rows fill positions 0 to size-1, one for each key index, so the adapter
            // position indexes mAnswerKeys directly.
            String key = mAnswerKeys.get(position);
            bindOption(holder, key, position);
        }
    }

    @Override
    public AnswerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if(viewType == VIEWTYPE_OPTION) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_question_answer, parent, false);
        }else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quiz_continue, parent, false);
        }

        return new AnswerHolder(v);
    }

    @Override
    public int getItemCount() {
        //Returns one more than answer length for a confirmation option
        return mAnswerKeys.size() + 1;
    }

    /**
     * The confirm row sits just past the last key. With 3 keys, positions 0 to 2 are options and 3
     * is the confirm row.
     */
    public int getItemViewType(int position) {
        if(position == mAnswerKeys.size())
            return VIEWTYPE_ACTION;
        else
            return VIEWTYPE_OPTION;
    }

    /**
     * Each key is added on its own, and each add sends an insert notification. mSelectedOption is
     * not reset here, so a selected position from an earlier set of answers stays in force.
     */
    public void setAnswers(Map<String, String> options) {
        Set<String> keys = options.keySet();
        // Only the sorted keys are cleared; the map held from the previous call is the caller's
        // own and is left as it is.
        mAnswerKeys.clear();
        for(String option : keys) {
            mAnswerKeys.add(option);
        }

        mDataset = options;
    }

    public void setListener(OptionSelectionListener listener){
        mListener = listener;
    }

    public int getSelected() {
        return mSelectedOption;
    }

    public void setSelected(int position) {
        mSelectedOption = position;
    }

    private void bindConfirmAction(AnswerHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getSelected() != -1) {
                    if(mListener != null) {
                        // The stored position is turned back into its key, so the listener
                        // receives the option key and not the option's display text.
                        mListener.onOptionSelected(questionId, mAnswerKeys.get(getSelected()));
                    }
                }
            }
        });
    }

    private void bindOption(AnswerHolder holder, String key, final int position) {
        String value = mDataset.get(key);

        //Set different colors to be selected/unselected
        if(position == getSelected()) {
            holder.itemView.setBackgroundResource(R.drawable.quiz_answer_cell_selected);
            holder.key.setTextColor(Color.BLACK);
            holder.answer.setTextColor(Color.BLACK);
            holder.answer.setSelected(true);
        }else {
            holder.itemView.setBackgroundResource(R.drawable.quiz_answer_cell);
            holder.key.setTextColor(Color.GRAY);
            holder.answer.setTextColor(Color.GRAY);
            holder.answer.setSelected(false);
        }

        // Only the key's first character is shown as the row label; for example, key "b" shows
        // "b".
        holder.key.setText(key.substring(0, 1));
        holder.answer.setText(value);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previousSelected = getSelected();

                //Preventing to do a redundant update if the same option is selected
                if(position == previousSelected)
                    return;

                // The new row and the old row are both rebound, so the new one takes the selected
                // look and the old one loses it.
                setSelected(position);
                notifyItemChanged(position);
                notifyItemChanged(previousSelected);
            }
        });
    }

    /**
     * The animation hooks for the recycler animator library are empty, so these holders add no
     * animation of their own when rows are added or removed.
     */
    public class AnswerHolder extends RecyclerView.ViewHolder implements AnimateViewHolder {
        TextView key;
        TextView answer;

        public AnswerHolder(View itemView) {
            super(itemView);
            key = itemView.findViewById(R.id.key);
            answer = itemView.findViewById(R.id.answer);
        }

        @Override
        public void preAnimateAddImpl(RecyclerView.ViewHolder holder) {

        }

        @Override
        public void preAnimateRemoveImpl(RecyclerView.ViewHolder holder) {

        }

        @Override
        public void animateAddImpl(RecyclerView.ViewHolder holder, Animator.AnimatorListener listener) {

        }

        @Override
        public void animateRemoveImpl(RecyclerView.ViewHolder holder, Animator.AnimatorListener listener) {

        }
    }
}
