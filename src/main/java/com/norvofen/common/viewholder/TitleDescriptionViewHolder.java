/*
 * Copies a Model's title and description strings into two TextViews, which are looked up once in
 * the constructor.
 */
package com.norvofen.common.viewholder;

import android.view.View;
import android.widget.TextView;

import com.norvofen.common.R;

public class TitleDescriptionViewHolder extends GenericViewHolder<TitleDescriptionViewHolder.Model> {


    protected TextView title;
    protected TextView desc;

    public TitleDescriptionViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.title );
        desc = view.findViewById(R.id.desc);

        // A layout without both ids fails here, at construction, rather than later at render time
        // with a null view.
        if(title == null || desc == null) {
            throw new RuntimeException("Binds only with list_playlist_header.xml");
        }
    }

    public static class Model {
        public String title;
        public String desc;
    }

    @Override
    public void render(Model model) {
        title.setText(model.title);
        desc.setText(model.desc);
    }
}
