/*
 * Wraps one layout inflated in the constructor, so getView returns the same View for the object's
 * whole life. The context constructor inflates with no parent, so no layout params are set, while
 * the ViewGroup constructor inflates against the parent without attaching it. Subclasses bind
 * child views in onCreateView, which runs only when createView is called, and may override
 * renderView to refresh them.
 */
package com.sellavel.election.nepalelection2074.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class ElectionView {
    private final Context mContext;
    private final int layout;
    private final View mView;

    public ElectionView(Context context, int layout) {
        this.mContext = context;
        this.layout = layout;
        mView = LayoutInflater.from(mContext).inflate(layout, null);
    }

    public ElectionView(ViewGroup parent, int layout) {
        // Inflates with the parent's context, so the views keep the screen's theme.
        mContext = parent.getContext();
        this.layout = layout;
        mView = LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    public void createView() {
        onCreateView(mView);
    }

    public abstract void onCreateView(View view);

    public void renderView() {

    }

    public Context getContext() {
        return mView.getContext();
    }

    public int getLayout() {
        return layout;
    }

    public ViewParent getParent() {
        return mView.getParent();
    }

    public View getView() {
        return mView;
    }
}
