/*
 * Plain holder for header and footer rows that keeps only the item view.
 */
package com.sellavel.election.nepalelection2074.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
    public HeaderFooterViewHolder(View itemView) {
        super(itemView);
    }
}
