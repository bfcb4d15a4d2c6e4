/*
 * RecyclerView adapter that puts an optional header before, and an optional footer after, a body
 * of getDataSize items. When a header is set, adapter and data positions differ by one:
 * getItemPosition adds it, and getItemPositionInData removes it before body binding and body view
 * types. Header and footer use Integer.MIN_VALUE and Integer.MAX_VALUE as view types and are
 * inflated from the layouts given to setHeaderLayout and setFooterLayout; every other type goes to
 * createBodyHolder. Calling either setter turns that slot on, and nothing here turns it off again.
 */
package com.sellavel.election.nepalelection2074.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HeaderFooterAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Body view types must avoid these two values, because the view-type, create and bind methods
     * test for them before falling through to the body case.
     */
    private int TYPE_HEADER = Integer.MIN_VALUE;
    private int TYPE_FOOTER = Integer.MAX_VALUE;

    private boolean containsHeader;
    private boolean containsFooter;
    private int headerLayout;
    private int footerLayout;
    private boolean isClickingEnabled;

    protected void bindHeaderHolder(HeaderFooterViewHolder holder, int position) {
        // Implement this to bind header holder
    }

    protected void bindFooterHolder(HeaderFooterViewHolder holder, int position) {
        // Implement this to bind footer holder
    }

    protected abstract void bindBodyHolder(V holder, int position);

    protected HeaderFooterViewHolder createHeaderHolder(View view) {
        return new HeaderFooterViewHolder(view);
    }

    protected HeaderFooterViewHolder createFooterHolder(View view) {
        return new HeaderFooterViewHolder(view);
    }

    protected abstract V createBodyHolder(ViewGroup parent, int viewType);

    protected int getBodyItemViewType(int position) {
        return 0;
    }

    public abstract int getDataSize();

    public int getItemPosition(int positionInData) {
        return positionInData + (containsHeader ? 1 : 0);
    }

    private int getItemPositionInData(int position) {
        return position - (containsHeader ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        // Example: 10 data items with a header and a footer give 12 rows, with the header at 0 and
        // the footer at 11.
        return (getDataSize() + (containsHeader ? 1 : 0) + (containsFooter ? 1 : 0));
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is tested first. With no data and both slots on, position 0 is the header and
        // 1 the footer. With only a footer and no data, position 0 is the footer.
        if (containsFooter && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        } else if (containsHeader && position == 0) {
            return TYPE_HEADER;
        } else {
            // Body types are asked by data position, so adapter position 3 with a header asks for
            // data position 2.
            return getBodyItemViewType(getItemPositionInData(position));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header and footer holders receive the adapter position; body holders get the position
        // shifted back by the header.
        if (holder.getItemViewType() == TYPE_HEADER && containsHeader) {
            bindHeaderHolder((HeaderFooterViewHolder) holder, position);
        } else if (holder.getItemViewType() == TYPE_FOOTER && containsFooter) {

            bindFooterHolder((HeaderFooterViewHolder) holder, position);
        } else {

            // Body holders come from createBodyHolder, which returns V, so this unchecked cast
            // matches them.
            bindBodyHolder((V) holder, getItemPositionInData(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type equal to a sentinel still goes to createBodyHolder when that slot is off.
        if (viewType == TYPE_HEADER && containsHeader) {
            View header = LayoutInflater.from(parent.getContext()).inflate(headerLayout, parent, false);
            return createHeaderHolder(header);
        } else if (viewType == TYPE_FOOTER && containsFooter) {
            View footer = LayoutInflater.from(parent.getContext()).inflate(footerLayout, parent, false);
            return createFooterHolder(footer);
        } else {
            return createBodyHolder(parent, viewType);
        }
    }

    public void notifyFooterChanged() {
        // The footer is always the last row, so its index follows getItemCount.
        if (containsFooter)
            notifyItemChanged(getItemCount() - 1);
    }

    public void notifyHeaderChanged() {
        if (containsHeader)
            notifyItemChanged(0);
    }

    /**
     * Takes a layout resource id and adds one row to getItemCount, so a caller changing this after
     * the adapter is attached must notify the RecyclerView itself.
     */
    public void setHeaderLayout(int headerLayout) {
        this.headerLayout = headerLayout;
        containsHeader = true;
    }

    public void setFooterLayout(int footerLayout) {
        this.footerLayout = footerLayout;
        containsFooter = true;
    }

    public boolean hasHeader() {
        return containsHeader;
    }

    public boolean hasFooter() {
        return containsFooter;
    }

    public boolean isClickingEnabled() {
        return isClickingEnabled;
    }

    public void setClickingEnabled(boolean isClickingEnabled) {
        this.isClickingEnabled = isClickingEnabled;
    }
}
