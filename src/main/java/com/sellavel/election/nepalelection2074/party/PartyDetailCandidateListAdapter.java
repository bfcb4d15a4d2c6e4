/*
 * Binds a list of one party's candidates under a header that shows the party's Nepali name, symbol
 * and leading and won seat counts, with a footer whose click calls ElectionDetails.openCoopApp.
 * The candidate rows come from the CandidateListAdapter base, and this class supplies the header
 * holder and its binding. setParty stores the PartyResult and asks for a header rebind, and the
 * header stays hidden until that call.
 */
package com.sellavel.election.nepalelection2074.party;

import android.content.Context;
import android.view.View;

import com.norvofen.common.util.ImageURLGenerator;
import com.norvofen.common.util.LanguageUtility;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.candidate.CandidateListAdapter;
import com.sellavel.election.nepalelection2074.models.Party;
import com.sellavel.election.nepalelection2074.models.PartyResult;
import com.sellavel.election.nepalelection2074.seat.OnSeatChangeListener;
import com.sellavel.election.nepalelection2074.view.HeaderFooterViewHolder;

public class PartyDetailCandidateListAdapter extends CandidateListAdapter {
    private PartyResult mPartyDetailResult;
    private final OnSeatChangeListener listener;
    private String mSeatType;

    public PartyDetailCandidateListAdapter(String seatType, OnSeatChangeListener listener) {
        super(R.layout.layout_election_v3_candidate_detail_listitem);
        this.mSeatType = seatType;
        this.setFooterLayout(R.layout.layout_election_v3_coop_footer);
        this.setHeaderLayout(R.layout.layout_election_v3_summary_single_party_detail_header);
        this.listener = listener;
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
    protected void bindHeaderHolder(HeaderFooterViewHolder headerHolder, int position) {
        // The cast holds because createHeaderHolder below always returns a PartyViewHolder.
        PartyViewHolder holder = (PartyViewHolder) headerHolder;
        Party party = mPartyDetailResult;
        // With no party set the header is collapsed; the VISIBLE branch restores it after an
        // earlier bind hid it.
        if (party == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        final Context context = holder.itemView.getContext();
        holder.name.setText(party.getNepaliName());
        // The image URL is requested at the symbol view's current size, and fit() makes Picasso
        // wait for the view's measured bounds and scale the image into them.
        RequestCreator requestCreator = Picasso.with(context)
                .load(ImageURLGenerator.getImageURL(party.getSymbol(), holder.symbol.getWidth(), holder.symbol.getHeight()));
        requestCreator.fit();
        requestCreator.into(holder.symbol);
        // Each count view is optional in the header layout, so a null lookup skips it. A count of
        // 3 shows as the language-aware form of 3, while 0 shows as "-".
        if (holder.horLeadingCount != null) {
            final long leadingSeatCount = party.getLeadingSeatCount();
            if (leadingSeatCount != 0L)
                holder.horLeadingCount.setText(LanguageUtility.getLanguageAwareFormattedNumber(context, leadingSeatCount));
            else
                holder.horLeadingCount.setText("-");
        }
        if (holder.horWonCount != null) {
            final long wonSeatCount = party.getWonSeatCount();
            if (wonSeatCount != 0L)
                holder.horWonCount.setText(LanguageUtility.getLanguageAwareFormattedNumber(context, wonSeatCount));
            else
                holder.horWonCount.setText("-");
        }
        if (holder.saLeadingCount != null) {
            final long saLeadingSeatCount = party.getLeadingSeatCount();
            if (saLeadingSeatCount != 0L)
                holder.saLeadingCount.setText(LanguageUtility.getLanguageAwareFormattedNumber(context, saLeadingSeatCount));
            else
                holder.saLeadingCount.setText("-");
        }
        if (holder.saWonCount != null) {
            final long saWonSeatCount = party.getWonSeatCount();
            if (saWonSeatCount != 0L)
                holder.saWonCount.setText(LanguageUtility.getLanguageAwareFormattedNumber(context, saWonSeatCount));
            else
                holder.saWonCount.setText("-");
        }
    }

    /**
     * Empties the stored result's candidate list, so setParty must first have been called with a
     * non-null result or this throws.
     */
    public void clear() {
        mPartyDetailResult.getCandidateResults().clear();
    }

    @Override
    protected HeaderFooterViewHolder createHeaderHolder(View view) {
        return new PartyViewHolder(view);
    }

    /**
     * Only the header is refreshed here; the candidate rows are not reset by this call.
     */
    public void setParty(PartyResult party) {
        this.mPartyDetailResult = party;
        notifyHeaderChanged();
    }
}
