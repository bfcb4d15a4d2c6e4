/*
 * onCreate reads the static imageCards list once and builds a pager. Its getItem creates a new
 * ImageViewFragment for each position and hands it the card at that index. The list is shared
 * static state that the opener fills before starting the activity. The adapter keeps the list
 * object it saw at creation, so a different list assigned to imageCards afterwards is not used by
 * this screen. The up button finishes the activity.
 */
package com.norvofen.common.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvofen.common.R;
import com.norvofen.common.news.model.StoryCard;
import com.norvofen.common.ui.fragment.ImageViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of the image cards that the opener put in {@link #imageCards}, one page per
 * card.
 */
public class ImageViewActivity extends AppCompatActivity {
    public static List<StoryCard> imageCards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        // A null imageCards gives an empty pager instead of a NullPointerException in getCount.
        final List<StoryCard> cards = imageCards != null ? imageCards : new ArrayList<StoryCard>();
        ViewPager pager = findViewById(R.id.view_pager);
        // With this behavior, only the visible page's fragment is resumed; neighbouring pages stay
        // started.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // A fresh fragment is made for each position requested. Pages the adapter has
                // saved and restores are brought back by the FragmentStatePagerAdapter rather than
                // through this method.
                ImageViewFragment fragment = new ImageViewFragment();
                fragment.setImageCard(cards.get(position));
                return fragment;
            }

            @Override
            public int getCount() {
                return cards.size();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
