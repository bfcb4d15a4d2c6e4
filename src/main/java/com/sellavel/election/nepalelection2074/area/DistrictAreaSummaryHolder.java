/*
 * Looks up, once per row, the area name, the state label and the nested candidate list used by the
 * district's area list adapter.
 */
package com.sellavel.election.nepalelection2074.area;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellavel.R;

class DistrictAreaSummaryHolder extends RecyclerView.ViewHolder {
    RecyclerView candidateList;
    TextView name;
    TextView state;

    public DistrictAreaSummaryHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.area_name);
        candidateList = itemView.findViewById(R.id.area_candidate_list);
        state = itemView.findViewById(R.id.area_state);
    }
}
