/*
 * Party list adapter for House of Representatives rows. Both a row tap and a footer tap open deep
 * links fixed to seat=HOR, with "&breakout=y" appended when the adapter was created for a parent
 * card.
 */
package com.sellavel.election.nepalelection2074.party;

import android.content.Context;
import android.view.View;

import com.norvofen.common.HamroApplication;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.Party;
import com.sellavel.election.nepalelection2074.view.HeaderFooterViewHolder;

import java.util.List;

public class HousePartyListAdapter extends PartyListAdapter {
    private boolean isParentCard;

    public HousePartyListAdapter(boolean isParentCard) {
        super(R.layout.layout_election_v3_summary_item_party_hor);

        this.isParentCard = isParentCard;
    }

    @Override
    protected void openPartyDetail(Context context, Party party) {
        // For party 7 on a parent card the link becomes "parties?seat=HOR&party=7&breakout=y", and
        // without a parent card it ends at "&party=7".
        String uri = "parties?seat=HOR&party=" + party.getId();
        if (isParentCard)
            uri += "&breakout=y";

        ElectionDetails.startDeepLinkEvent(context, uri);
    }

    @Override
    protected void bindFooterHolder(HeaderFooterViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAllParties();
            }
        });
    }

    private void openAllParties() {
        String uri = "seats?seat=HOR";
        if (isParentCard)
            uri += "&breakout=y";

        // Uses the application context because the footer listener has no context parameter to
        // pass along.
        ElectionDetails.startDeepLinkEvent(HamroApplication.getAppContext(), uri);
    }

    @Override
    public void setParties(List<Party> parties) {
        super.setParties(parties);
    }
}
