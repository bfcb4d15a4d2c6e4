/*
 * RecyclerView adapter that shows one row per top-level entry of an election info payload, with a
 * name and a count in each row. The base adapter handles header and footer positions and calls
 * createBodyHolder and bindBodyHolder for the body rows.
 */
package com.sellavel.election.nepalelection2074.info;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvofen.common.util.LanguageUtility;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.models.ElectionInfoDto;
import com.sellavel.election.nepalelection2074.view.HeaderFooterAdapter;

class ElectionInfoAdapter extends HeaderFooterAdapter<ElectionInfoHolder> {
    /**
     * Null until setInfo is first called; getDataSize then reports zero, so no body row is bound.
     */
    private ElectionInfoDto mInfo;

    public void setInfo(ElectionInfoDto info) {
        mInfo = info;
        notifyDataSetChanged();
    }

    @Override
    public int getDataSize() {
        // Only the top-level entries are counted; nested info lists inside each entry are not
        // rendered here.
        return mInfo == null ? 0 : mInfo.info.size();
    }

    @Override
    protected ElectionInfoHolder createBodyHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_election_v3_info_parent, parent, false);
        return new ElectionInfoHolder(view);
    }

    @Override
    protected void bindBodyHolder(ElectionInfoHolder holder, int position) {
        holder.name.setText(mInfo.info.get(position).name);
        // The count goes through LanguageUtility with the row's context, so it is formatted per
        // language rather than by a plain toString.
        holder.count.setText(LanguageUtility.getLanguageAwareFormattedNumber(holder.itemView.getContext(), mInfo.info.get(position).count));
    }
}
