/*
 * Shows parties with the state-assembly row layout and sends taps to "SA" deep links. The footer
 * opens the seat listing and a row opens that party's detail. Each link gets "&breakout=y"
 * appended when the adapter was built as a parent card.
 */
package com.sellavel.election.nepalelection2074.party;

import android.content.Context;
import android.view.View;

import com.norvofen.common.HamroApplication;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.Party;
import com.sellavel.election.nepalelection2074.view.HeaderFooterViewHolder;

public class StatePartyListAdapter extends PartyListAdapter {
    private boolean isParentCard;

    public StatePartyListAdapter(boolean isParentCard) {
        super(R.layout.layout_election_v3_summary_item_party_sa);
        this.isParentCard = isParentCard;
    }

    /**
     * Builds "seats?seat=SA", or "seats?seat=SA&breakout=y" for a parent card; it uses the
     * application context because no view is at hand.
     */
    private void openAllParties() {
        String seatType = "SA";
        String link = "seats?seat=" + seatType;
        if (isParentCard) {
            link += "&breakout=y";
        }
        ElectionDetails.startDeepLinkEvent(HamroApplication.getAppContext(), link);
    }

    @Override
    protected void bindFooterHolder(HeaderFooterViewHolder footerHolder, int position) {
        footerHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAllParties();
            }
        });
    }

    /**
     * For party id 12 on a parent card this gives "parties?seat=SA&party=12&breakout=y".
     */
    @Override
    protected void openPartyDetail(Context context, Party party) {
        String seatType = "SA";
        String link = "parties?seat=" + seatType + "&party=" + party.getId();
        if (isParentCard) {
            link += "&breakout=y";
        }
        ElectionDetails.startDeepLinkEvent(context, link);
    }
}
