/*
 * Hosts the election feed pager and registers its fragment as the source of share content. A click
 * on a news item opens the news detail screen at the clicked position.
 */
package com.sellavel.election.nepalelection2074.feed;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.ui.activity.ContentClickListener;
import com.norvofen.common.ui.widget.quickreturn.QuickReturnListener;
import com.sellavel.election.nepalelection2074.ElectionActivityBase;
import com.sellavel.ui.UjyaaloNewsDetailActivity;

public class ElectionFeedActivity extends ElectionActivityBase implements ContentClickListener, QuickReturnListener {

    @Override
    protected Fragment getFragment(Bundle arguments) {
        ElectionFeedFragment fragment = ElectionFeedFragment.newInstance(arguments);
        // The fragment becomes the share source because ElectionFeedFragment implements
        // SharableGenerator; its getSharableContent answers for whichever page is selected.
        setSharableFactory(fragment);
        return fragment;
    }

    @Override
    public void onContentClicked(NewsCollection newsCollection, int position) {
        // The collection goes through a static field on the detail activity, not through the
        // intent, so it must be assigned before startActivity; only the position is sent as an
        // extra.
        UjyaaloNewsDetailActivity.mNewsCollection = newsCollection;
        Intent intent = new Intent(this, UjyaaloNewsDetailActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void onQuickReturnVisibilityChangeHint(boolean visibility) {
        // No use currently
    }
}
