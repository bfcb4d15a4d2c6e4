/*
 * Extends the party list adapter with a seat header, a footer that opens the coop app, and party
 * deep links that carry the seat type. Fragments call setResult and setSeatType, and both refresh
 * what the header shows.
 */
package com.sellavel.election.nepalelection2074.seat;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.Party;
import com.sellavel.election.nepalelection2074.models.SeatTypeResult;
import com.sellavel.election.nepalelection2074.party.PartyListAdapter;
import com.sellavel.election.nepalelection2074.view.HeaderFooterViewHolder;

class SeatDetailPartyAdapter extends PartyListAdapter {
    private String mSeatType;
    /**
     * Null until setResult is called; while it is null the header is hidden.
     */
    private SeatTypeResult mResult;

    public SeatDetailPartyAdapter(int layoutResId) {
        super(layoutResId);
        // Every instance gets the seat header; adding a footer is left to the owning fragment.
        setHeaderLayout(R.layout.layout_election_v3_seat_header);
    }

    @Override
    protected void bindFooterHolder(HeaderFooterViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ElectionDetails.openCoopApp();
            }
        });
    }

    @Override
    protected void bindHeaderHolder(HeaderFooterViewHolder holder, int position) {
        // The cast holds because createHeaderHolder always builds a SeatDetailHeaderHolder.
        SeatDetailHeaderHolder headerHolder = (SeatDetailHeaderHolder) holder;
        Context context = headerHolder.itemView.getContext();
        if (mResult == null) {
            headerHolder.itemView.setVisibility(View.GONE);
        } else {
            headerHolder.itemView.setVisibility(View.VISIBLE);
            // The color is legislative for "HOR" in any letter case and provincial for anything
            // else, including null.
            headerHolder.name.setTextColor(ContextCompat.getColor(context, "HOR".equalsIgnoreCase(mSeatType) ? R.color.accent_legislative : R.color.accent_provincial));
            headerHolder.name.setText(mResult.getNepaliName());
        }
    }

    @Override
    protected HeaderFooterViewHolder createHeaderHolder(View view) {
        return new SeatDetailHeaderHolder(view);
    }

    @Override
    protected void openPartyDetail(Context context, Party party) {
        // For example, party id 5 on seat "SA" gives "parties?party=5&seat=SA".
        ElectionDetails.startDeepLinkEvent(context, String.format("parties?party=%s&seat=%s", party.getId(), mSeatType));
    }

    public void setResult(SeatTypeResult result) {
        this.mResult = result;
        // result must be non-null, because getPartyResults is called on it; both fragments check
        // for null before calling this.
        setParties(mResult.getPartyResults());
    }

    public void setSeatType(String seatType) {
        this.mSeatType = seatType;
        // Refreshes the header so its color follows the new seat type.
        notifyHeaderChanged();
    }
}
