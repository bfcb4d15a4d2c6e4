/*
 * Looks up, once per row, the area name, the nested candidate list and an optional container;
 * findViewById leaves the container null when the layout has no such view.
 */
package com.sellavel.election.nepalelection2074.area;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellavel.R;

public class AreaBasedResultHolder extends RecyclerView.ViewHolder {
    TextView name;
    RecyclerView candidateList;
    ViewGroup container;

    public AreaBasedResultHolder(View itemView) {
        super(itemView);

        name = itemView.findViewById(R.id.area_name);
        candidateList = itemView.findViewById(R.id.area_candidates);
        container = itemView.findViewById(R.id.container);
    }
}
