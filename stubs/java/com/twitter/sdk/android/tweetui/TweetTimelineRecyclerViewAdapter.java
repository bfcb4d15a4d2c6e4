// Stand-in for Twitter Kit's timeline adapter: Twitter's API can't be reached, so its timeline
// finds no tweets, the list stays empty and a refresh tells its callback of an empty page.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import androidx.recyclerview.widget.RecyclerView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.models.Tweet;

public class TweetTimelineRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public void refresh(Callback<TimelineResult<Tweet>> callback) {
        callback.success(new Result<>(new TimelineResult<Tweet>(Collections.<Tweet>emptyList())));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setTimeline(UserTimeline timeline) {
            return this;
        }

        public Builder setViewStyle(int style) {
            return this;
        }

        public TweetTimelineRecyclerViewAdapter build() {
            return new TweetTimelineRecyclerViewAdapter();
        }
    }
}
