/*
 * Keeps the four text views of a state row, found once when the row view is made, so binding code
 * can set the name, district count and both seat counts without searching the layout again.
 */
package com.sellavel.election.nepalelection2074.area;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellavel.R;

/**
 * A state row: its name, district count and the seats of both houses.
 */
public class StateViewHolder extends RecyclerView.ViewHolder {
    TextView name;
    TextView count;
    TextView horCount;
    TextView saCount;

    public StateViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.state_name);
        count = itemView.findViewById(R.id.state_district_count);
        horCount = itemView.findViewById(R.id.state_hor_count);
        saCount = itemView.findViewById(R.id.state_sa_count);
    }
}
