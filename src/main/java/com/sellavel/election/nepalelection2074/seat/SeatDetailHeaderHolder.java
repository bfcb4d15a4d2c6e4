/*
 * Holds the seat_name text view, looked up once at construction; SeatDetailPartyAdapter colors and
 * fills it when binding the header.
 */
package com.sellavel.election.nepalelection2074.seat;

import android.view.View;
import android.widget.TextView;

import com.sellavel.R;
import com.sellavel.election.nepalelection2074.view.HeaderFooterViewHolder;

class SeatDetailHeaderHolder extends HeaderFooterViewHolder {
    TextView name;

    public SeatDetailHeaderHolder(View view) {
        super(view);
        name = view.findViewById(R.id.seat_name);
    }
}
