/*
 * Looks up a party row's name, symbol, seat-count and info-container views once, when the holder
 * is created, so adapters bind through fields instead of searching the view each time. A lookup
 * whose id is missing from the inflated layout leaves its field null, which is why the adapters
 * check the count views and the info container before use.
 */
package com.sellavel.election.nepalelection2074.party;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavel.R;
import com.sellavel.election.nepalelection2074.view.HeaderFooterViewHolder;

public class PartyViewHolder extends HeaderFooterViewHolder {
    TextView name, horWonCount, horLeadingCount, saWonCount, saLeadingCount;
    ImageView symbol;
    ViewGroup infoContainer;

    public PartyViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.party_name);
        symbol = itemView.findViewById(R.id.party_icon);
        horWonCount = itemView.findViewById(R.id.party_vote_hor_won_count);
        horLeadingCount = itemView.findViewById(R.id.party_vote_hor_lead_count);
        saWonCount = itemView.findViewById(R.id.party_vote_sa_won_count);
        saLeadingCount = itemView.findViewById(R.id.party_vote_sa_lead_count);
        infoContainer = itemView.findViewById(R.id.party_detail_container);
    }
}
