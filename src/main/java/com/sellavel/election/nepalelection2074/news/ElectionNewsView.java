/*
 * Election screen card showing one breaking-news headline. onCreateView binds the headline and
 * "more news" views, setNews stores the item, and renderView then shows or hides the card. Tapping
 * the card opens the news link in an external viewer. Tapping "more news" opens the news tab
 * through a deep link.
 */
package com.sellavel.election.nepalelection2074.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvofen.common.HamroApplication;
import com.norvofen.common.util.LogUtils;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.News;
import com.sellavel.election.nepalelection2074.view.ElectionView;

public class ElectionNewsView extends ElectionView {
    private View mMoreNews;
    private News mNews;
    private TextView mNewsView;

    public ElectionNewsView(Context context, int layoutId) {
        super(context, layoutId);
    }

    public ElectionNewsView(ViewGroup viewGroup, int layoutId) {
        super(viewGroup, layoutId);
    }

    /**
     * Must run before renderView, which uses both views found here.
     */
    @Override
    public void onCreateView(View view) {
        mNewsView = view.findViewById(R.id.breaking_news);
        mMoreNews = view.findViewById(R.id.more_news);
    }

    @Override
    public void renderView() {
        View parentView = getView();
        LogUtils.LOGD("ElectionNewsView", parentView + ":" + mNews);
        // A missing item or an empty title hides the whole card instead of showing a blank
        // headline.
        if (mNews != null && !TextUtils.isEmpty(mNews.title)) {
            parentView.setVisibility(View.VISIBLE);
            mNewsView.setText(mNews.title);
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is read from mNews when the card is tapped, so a later setNews
                    // changes which URL opens.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mNews.getLink()));
                    // Needed because the activity is started from the application context, which
                    // has no task of its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HamroApplication.getAppContext().startActivity(intent);
                }
            });
            mMoreNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ElectionDetails.startDeepLinkEvent(v.getContext(), "news?tab=news");
                }
            });
        } else {
            parentView.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the item; the card updates on the next renderView call.
     */
    public void setNews(News news) {
        mNews = news;
    }
}
