/*
 * Shows one story card's image in a TouchImageView, with its title and description in a panel that
 * a tap slides in or out. The card must be supplied through setImageCard before the view is
 * created, or the views stay empty. Each finger lift toggles the panel with a 300 ms slide and
 * moves the activity's action bar the opposite way.
 */
package com.norvofen.common.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.Fragment;

import com.norvofen.common.R;
import com.norvofen.common.news.model.StoryCard;
import com.norvofen.common.ui.widget.TouchImageView;
import com.norvofen.common.util.AppConfig;
import com.squareup.picasso.Picasso;

/**
 * Fragment that shows the image of a story card together with its title and description.
 */
public class ImageViewFragment extends Fragment {
    private StoryCard imageCard;

    private Toolbar toolbar;

    private TextView title;
    private TextView desc;
    private TouchImageView image;
    private View descDiv;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){

        // Keeps this instance, and so imageCard, across activity recreation, so the image and
        // texts are set again when the view is rebuilt.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.fragment_image_view,container,false);

        image = rootView.findViewById(R.id.image);

        title = rootView.findViewById(R.id.title);

        desc = rootView.findViewById(R.id.desc);
        descDiv = rootView.findViewById(R.id.descDiv);

        toolbar = getActivity().findViewById(R.id.toolbar);
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lift of a touch toggles the panel. Other events return false, so the
                // view's own onTouchEvent still receives them.
                if(event.getAction()== MotionEvent.ACTION_UP) {
                    // A positive offset means the panel is pushed down out of view, so it slides
                    // back to 0 and the action bar is hidden. Otherwise it moves down by its full
                    // height and the action bar is shown.
                    if(ViewCompat.getTranslationY(descDiv)>0) {
                        ViewPropertyAnimatorCompat animator = ViewCompat.animate(descDiv);
                        animator.setDuration(300);
                        animator.translationY(0);
                        animator.start();
                        // The host must be an AppCompatActivity for this cast; getSupportActionBar
                        // can return null, so each use is guarded.
                        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                        }
                    } else {
                        ViewPropertyAnimatorCompat animator = ViewCompat.animate(descDiv);
                        animator.setDuration(300);
                        animator.translationY(descDiv.getHeight());
                        animator.start();
                        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                        }
                    }
                    return true;
                }
                return false;
            }


        });

        if(imageCard != null) {
            // Picasso loads the image asynchronously into the view, after the path has been passed
            // through AppConfig.url.
            Picasso.with(getActivity())
                    .load(AppConfig.url(imageCard.getImage()))
                    .into(image);
            title.setText(imageCard.getTitle());
            desc.setText(imageCard.getDescription());
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setImageCard(StoryCard imageCard){
        this.imageCard = imageCard;
    }
}
