/*
 * Finds a candidate row's widgets once when the row is inflated. findViewById returns null for any
 * id the chosen layout does not contain, so each field may be null. CandidateListAdapter checks
 * each field before use.
 */
package com.sellavel.election.nepalelection2074.candidate;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellavel.R;

public class CandidateViewHolder extends RecyclerView.ViewHolder {

        ImageView cup;
        ImageView symbol;
        ImageView photo;
        public TextView name;
        public TextView area;
        TextView party;
        TextView count;
        TextView countLabel;

        public CandidateViewHolder(View rootView) {
            super(rootView);
            cup = rootView.findViewById(R.id.candidate_winner);
            symbol = rootView.findViewById(R.id.candidate_symbol);
            photo = rootView.findViewById(R.id.candidate_photo);
            name = rootView.findViewById(R.id.candidate_name);
            area = rootView.findViewById(R.id.candidate_area);
            party = rootView.findViewById(R.id.candidate_party);
            count = rootView.findViewById(R.id.candidate_vote);
            countLabel = rootView.findViewById(R.id.candidate_vote_label);
        }
}
