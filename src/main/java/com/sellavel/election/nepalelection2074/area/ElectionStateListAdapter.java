/*
 * Renders states as body rows of a header-and-footer adapter, keeping them in a SortedList.
 * setStates replaces the whole content. Each row shows the state's name, district count and two
 * seat counts, and a tap opens that state's districts through a deep link. The footer row opens
 * the coop app.
 */
package com.sellavel.election.nepalelection2074.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.SortedList;

import com.norvofen.common.util.LanguageUtility;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.State;
import com.sellavel.election.nepalelection2074.view.HeaderFooterAdapter;
import com.sellavel.election.nepalelection2074.view.HeaderFooterViewHolder;

import java.util.List;

class ElectionStateListAdapter extends HeaderFooterAdapter<StateViewHolder> {
    private SortedList<State> mStates;
    private final int layout = R.layout.layout_election_v3_state;

    public ElectionStateListAdapter() {
        // Items count as the same when their ids match, and their content counts as the same when
        // both names match. Inserts, removals and moves redraw the whole list, while content
        // changes redraw only the reported range.
        mStates = new SortedList<State>(State.class, new SortedList.Callback<State>() {
            @Override
            public int compare(State o1, State o2) {
                return 0;
            }

            @Override
            public void onInserted(int position, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyDataSetChanged();
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(State oldItem, State newItem) {
                return oldItem.getNepaliName().equals(newItem.getNepaliName()) && oldItem.getEnglishName().equals(newItem.getEnglishName());
            }

            @Override
            public boolean areItemsTheSame(State item1, State item2) {
                return item1.getId() == item2.getId();
            }
        });
    }

    @Override
    protected void bindBodyHolder(StateViewHolder holder, int position) {
        // The Nepali name is shown whatever the current language, while the numbers are formatted
        // for the current language. The seat counts come from the "HOR" and "SA" seat types of the
        // state.
        final State state = mStates.get(position);
        final Context context = holder.itemView.getContext();
        holder.name.setText(state.getNepaliName());
        holder.count.setText(LanguageUtility.getLanguageAwareFormattedNumber(context, state.getDistrictCount()));
        String horCount = LanguageUtility.getLanguageAwareFormattedNumber(context, state.getSeatType("HOR").getSeats());
        holder.horCount.setText(horCount);
        String saCount = LanguageUtility.getLanguageAwareFormattedNumber(context, state.getSeatType("SA").getSeats());
        holder.saCount.setText(saCount);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStateDetail(view.getContext(), state);
            }
        });
    }

    /**
     * For a state with id 3 this opens "districts?state=3".
     */
    private void openStateDetail(Context context, State state) {
        ElectionDetails.startDeepLinkEvent(context, "districts?state=" + state.getId());
    }

    @Override
    protected StateViewHolder createBodyHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new StateViewHolder(view);
    }

    @Override
    public int getDataSize() {
        return mStates.size();
    }

    private void openDistrict(State state) {

    }

    @Override
    protected void bindFooterHolder(HeaderFooterViewHolder holder, int position) {
        // The footer is not tied to a state, so its click always goes to the coop app.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ElectionDetails.openCoopApp();
            }
        });
    }

    /**
     * Clearing and adding inside one batch makes the SortedList hold back and merge its callbacks
     * until endBatchedUpdates. The list is therefore emptied and refilled in a single pass rather
     * than redrawn after each step.
     */
    public void setStates(List<State> states) {
        mStates.beginBatchedUpdates();
        mStates.clear();
        mStates.addAll(states);
        mStates.endBatchedUpdates();
    }
}
