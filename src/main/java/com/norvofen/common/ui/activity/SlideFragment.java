/*
 * Shows one story as a home slide: its image at 285 by 160 loaded by Picasso, its title and a type
 * marker. With no story it shows a prompt and hides the marker instead. A click anywhere on the
 * slide hands the story, possibly null, to the listener. Story and listener live only in fields,
 * so a fragment the system recreates comes back with no story, showing the prompt, and with no
 * listener until setListener is called again.
 */
package com.norvofen.common.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvofen.common.R;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.util.ImageURLGenerator;
import com.squareup.picasso.Picasso;

public class SlideFragment extends Fragment {

    private static final String TAG = "SlideFragment";
    private Story mStory;
    private SlideFragmentListener mListener;

    public static SlideFragment newInstance(Story story) {
        Bundle args = new Bundle();
        SlideFragment fragment = new SlideFragment();
        fragment.setStory(story);
        fragment.setArguments(args);
        return fragment;
    }

    private void setStory(Story story) {
        mStory = story;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.layout_home_slide, container, false);
        ImageView slideImage = rootView.findViewById(R.id.slide_image);
        TextView slideTitle = rootView.findViewById(R.id.slide_description);
        View slideType = rootView.findViewById(R.id.slide_type);
        if(mStory != null) {
            String imageUrl = ImageURLGenerator.getImageURL(mStory.getImage_url(), 285, 160);
            // An empty URL skips the load and leaves the image view as the layout sets it.
            if(!imageUrl.isEmpty()) {
                Picasso.with(getContext()).load(imageUrl).into(slideImage);
            }
            slideType.setVisibility(View.VISIBLE);
            slideTitle.setText(mStory.getTitle());
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift.
            slideType.setVisibility(View.INVISIBLE);
            slideTitle.setText("Click here to load featured stories");
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is forwarded even with a null story, as on the prompt slide, so the
                // listener must handle null.
                if(mListener != null) {
                    mListener.onNewsStoryClicked(mStory);
                }
            }
        });

        return rootView;
    }

    public void setListener(SlideFragmentListener listener) {
        this.mListener = listener;
    }

    public interface SlideFragmentListener {
        void onNewsStoryClicked(Story story);
    }
}
