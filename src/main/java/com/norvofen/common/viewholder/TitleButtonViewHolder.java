/*
 * Header row that shows a title and a "more" button from a nested pair model, and fails at
 * construction if the layout lacks either view.
 */
package com.norvofen.common.viewholder;

import android.view.View;
import android.widget.TextView;

import com.norvofen.common.R;
import com.norvofen.common.model.Pair;

public class TitleButtonViewHolder extends GenericViewHolder<Pair<String, Pair<String, String>>> {


    protected TextView title;
    protected TextView moreButton;

    public TitleButtonViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.playlistTitle);
        moreButton = view.findViewById(R.id.moreButton);

        if(title == null || moreButton == null) {
            throw new RuntimeException("Binds only with list_playlist_headerwithbutton.xml");
        }
    }


    @Override
    public void render(Pair<String, Pair<String, String>> model) {

        // Only the inner pair is used, and the outer first value is ignored: for example, ("Top",
        // "12") shows "Top" with the button "12 more...".
        Pair<String, String> subModel = model.getSecond();
        title.setText(subModel.getFirst());

        moreButton.setText(subModel.getSecond() + " more...");

    }

}
