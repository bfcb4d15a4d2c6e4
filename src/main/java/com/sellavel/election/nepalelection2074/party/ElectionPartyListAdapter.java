/*
 * Party list adapter for the all-parties screen. It shows each party with the single-party row
 * layout and makes its footer row open the coop app through ElectionDetails.
 */
package com.sellavel.election.nepalelection2074.party;

import android.view.View;

import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.view.HeaderFooterViewHolder;

public class ElectionPartyListAdapter extends PartyListAdapter {

    public ElectionPartyListAdapter() {
        super(R.layout.layout_election_v3_summary_single_party_listitem);
    }

    @Override
    protected void bindFooterHolder(HeaderFooterViewHolder holder, int position) {
        // Each bind sets the footer's click listener again, replacing any earlier one on that
        // view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ElectionDetails.openCoopApp();
            }
        });
    }
}
