/*
 * Holds a three-page ViewPager for the election feed and answers share requests for the selected
 * page. The pager adapter is created in onAttach with the child fragment manager, and onCreateView
 * attaches it and then opens the page named by the "tab" argument. The news page builds its share
 * content directly; the other pages supply their own.
 */
package com.sellavel.election.nepalelection2074.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;

public class ElectionFeedFragment extends Fragment implements SharableGenerator {
    private ViewPager mPager;
    private ElectionFeedPagerAdapter mAdapter;

    public static ElectionFeedFragment newInstance(Bundle args) {
        ElectionFeedFragment fragment = new ElectionFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Sharable getSharableContent() {
        // The page index follows the adapter order: 0 ticker, 1 twitter, 2 news.
        final int currentItem = mPager.getCurrentItem();
        if (currentItem==2){
            String nepTitle = "प्रतिनिधिसभा तथा प्रदेशसभाको पलपलको समाचारहरू";
            return ElectionDetails.generateGenericSharable("news?tab=news")
                    .setDescription(nepTitle);
        }else {
            // getItem builds a new, unattached fragment each time, so only a page whose
            // getSharableContent needs no view or loaded state can answer correctly here. The
            // ticker page's content is fixed text.
            return ((SharableGenerator) mAdapter.getItem(currentItem)).getSharableContent();
        }
    }

    public String getTab() {
        // Bundle.getString with a default gives "ticker" when the argument is missing, so the feed
        // opens on the ticker page by default.
        return getArguments().getString("tab", "ticker");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Creating the adapter here means it exists before onCreateView hands it to the pager.
        mAdapter = new ElectionFeedPagerAdapter(context, this.getChildFragmentManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_election_pager, container, false);
        root.setEnabled(false);
        mPager = root.findViewById(R.id.pager);
        // One page on each side stays alive off screen, so moving to a neighbouring page does not
        // recreate it.
        mPager.setOffscreenPageLimit(1);
        mPager.setAdapter(mAdapter);
        String tab = this.getTab();
        // An empty tab keeps the pager on page 0. A name such as "news" maps to 2, and unknown
        // names map to 0. The jump is not animated.
        if (!tab.isEmpty()) {
            mPager.setCurrentItem(mAdapter.getPositionByName(tab), false);
        }
        return root;
    }
}
