/*
 * Shows the candidates inside an area summary. The first candidate is drawn as leading and the
 * rest as runner-ups, and the seat type picks the legislative or provincial colour family. Each
 * view type packs both choices as bit flags; createBodyHolder reads the leading bit to choose the
 * layout, and bindBodyHolder reads both bits to choose the background.
 */
package com.sellavel.election.nepalelection2074.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.sellavel.R;
import com.sellavel.election.nepalelection2074.candidate.CandidateListAdapter;
import com.sellavel.election.nepalelection2074.candidate.CandidateViewHolder;

class AreaResultCandidateListAdapter extends CandidateListAdapter {
    /**
     * Each flag uses its own bit, so combinations never collide: position 0 in an "HOR" seat gives
     * 16 | 256 = 272, and position 2 in any other seat gives 1 | 4096 = 4097.
     */
    private final int VIEW_TYPE_RUNNER_UP = 1;
    private final int VIEW_TYPE_LEADING = 1 << 4;
    private final int VIEW_TYPE_HOR = 1 << 8;
    private final int VIEW_TYPE_SA = 1 << 12;
    private final String mSeatType;

    public AreaResultCandidateListAdapter(String seatType) {
        // The layout passed up is not used by createBodyHolder here, which picks one of two
        // layouts by view type.
        super(-1);
        mSeatType = seatType;
    }

    @Override
    protected void bindBodyHolder(CandidateViewHolder holder, int position) {
        // The base class binds the candidate data first; this method then sets only the background
        // colour on top.
        super.bindBodyHolder(holder, position);
        Context context = holder.itemView.getContext();
        // A seat with the HOR bit uses legislative colours and any other seat uses provincial
        // colours. Within each family the leading row gets the full accent and runner-ups get the
        // light one.
        if ((holder.getItemViewType() & VIEW_TYPE_HOR) == VIEW_TYPE_HOR) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, (holder.getItemViewType() & VIEW_TYPE_LEADING) == VIEW_TYPE_LEADING ? R.color.accent_legislative : R.color.accent_legislative_light));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, (holder.getItemViewType() & VIEW_TYPE_LEADING) == VIEW_TYPE_LEADING ? R.color.accent_provincial : R.color.accent_provincial_light));
        }
    }

    @Override
    protected CandidateViewHolder createBodyHolder(ViewGroup parent, int viewType) {
        int layout = (viewType & VIEW_TYPE_LEADING) == VIEW_TYPE_LEADING
                ? R.layout.layout_election_v3_candidate_detail_listitem_small_leading
                : R.layout.layout_election_v3_candidate_detail_listitem_small_runner;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new CandidateViewHolder(view);
    }

    @Override
    protected int getBodyItemViewType(int position) {
        int viewType = 0;
        viewType = viewType | (position == 0 ? VIEW_TYPE_LEADING : VIEW_TYPE_RUNNER_UP);
        // Only an exact, case-sensitive "HOR" sets the HOR bit; every other value, including null,
        // sets the SA bit.
        viewType = viewType | (("HOR".equals(mSeatType) ? VIEW_TYPE_HOR : VIEW_TYPE_SA));
        return viewType;
    }
}
