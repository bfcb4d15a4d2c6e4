/*
 * Lists one party's candidates with a party-specific row layout and a list header. setParty
 * forwards the result's candidate list to the base adapter's setResult, and getDataSize reports
 * the size of that same list. A footer click calls ElectionDetails.openCoopApp.
 */
package com.sellavel.election.nepalelection2074.party;

import android.view.View;

import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.candidate.CandidateListAdapter;
import com.sellavel.election.nepalelection2074.models.PartyResult;
import com.sellavel.election.nepalelection2074.view.HeaderFooterViewHolder;

public class PartyDetailListAdapter extends CandidateListAdapter {
    /**
     * Starts as a fresh PartyResult so that getDataSize has an object to query before setParty
     * runs.
     */
    private PartyResult mPartyDetailResult = new PartyResult();
    private String mSeatType;
    private int layout;

    public PartyDetailListAdapter(String seatType) {
        super(R.layout.layout_election_v3_candidate_detail_listitem_party);
        this.mSeatType = seatType;
        this.setHeaderLayout(R.layout.layout_election_v3_candidate_list_header);
    }

    @Override
    protected void bindFooterHolder(HeaderFooterViewHolder footerHolder, int position) {
        footerHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ElectionDetails.openCoopApp();
            }
        });
    }

    @Override
    public int getDataSize() {
        return mPartyDetailResult.getCandidateResults().size();
    }

    public void setParty(PartyResult party) {
        this.mPartyDetailResult = party;
        setResult(mPartyDetailResult.getCandidateResults());
    }
}
