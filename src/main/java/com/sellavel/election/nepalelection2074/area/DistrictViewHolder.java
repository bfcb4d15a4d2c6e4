/*
 * Looks up each district row's views by id. Any view the row's layout lacks stays null, and
 * DistrictListAdapter checks each one before use, so layouts can carry only the fields they show.
 */
package com.sellavel.election.nepalelection2074.area;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavel.R;
import com.sellavel.election.nepalelection2074.view.HeaderFooterViewHolder;

public class DistrictViewHolder extends HeaderFooterViewHolder {
    TextView name;
    TextView states;
    TextView voters;
    TextView state;
    ImageView image;
    ViewGroup container;

    public DistrictViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.district_name);
        states = itemView.findViewById(R.id.district_state_count);
        voters = itemView.findViewById(R.id.district_voters_count);
        state = itemView.findViewById(R.id.district_state);
        image = itemView.findViewById(R.id.district_image);
    }
}
