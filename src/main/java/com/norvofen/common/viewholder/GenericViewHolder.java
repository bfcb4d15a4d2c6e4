/*
 * Base RecyclerView holder that keeps its item view and renders one model of type T. Callers pass
 * a Context through render(Context, T), which stores it before handing off to the subclass's
 * render(T).
 */
package com.norvofen.common.viewholder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GenericViewHolder<T> extends RecyclerView.ViewHolder {


    protected View itemView = null;
    protected Context context = null;

    public GenericViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    /**
     * Null until render(Context, T) has run at least once.
     */
    protected Context getContext() {
        return context;
    }

    public void render(Context context, T model) {
        this.context = context;
        render(model);
    }

    public abstract void render(T model);

    public void setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }
}
