/*
 * Keeps the name and count text views of an info row, found once at construction so each bind can
 * fill them directly.
 */
package com.sellavel.election.nepalelection2074.info;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellavel.R;

/**
 * An info row: a name and its count.
 */
public class ElectionInfoHolder extends RecyclerView.ViewHolder {
    TextView name;
    TextView count;

    public ElectionInfoHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.info_name);
        count = itemView.findViewById(R.id.info_count);
    }
}
