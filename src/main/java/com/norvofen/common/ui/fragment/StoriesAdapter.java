/*
 * RecyclerView adapter that holds a QuickReturnListener and reports a constant item count of 100.
 * Its ViewHolder simply wraps a row view. A private helper builds a plain-text share intent
 * carrying a URL.
 */
package com.norvofen.common.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvofen.common.ui.widget.quickreturn.QuickReturnListener;

public class StoriesAdapter extends RecyclerView.Adapter<StoriesAdapter.ViewHolder> {

    /**
     * Set once from the constructor and kept for the adapter's lifetime.
     */
    private final QuickReturnListener listener;

    public StoriesAdapter(QuickReturnListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

    }

    public void onBindViewHolderCursor(ViewHolder holder, Cursor cursor) {
    }




    @Override
    public int getItemCount() {
        return 100;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    private Intent createShareIntent(String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // When the task is reset from the launcher, this flag clears the share target, so the user
        // returns to this app rather than to the chooser's activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        return shareIntent;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
