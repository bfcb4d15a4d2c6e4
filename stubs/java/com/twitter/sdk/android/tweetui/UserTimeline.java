// Stand-in for Twitter Kit's user timeline: Twitter's API can't be reached, so it holds no tweets.
package com.twitter.sdk.android.tweetui;

public class UserTimeline {
    public static class Builder {
        public Builder screenName(String screenName) {
            return this;
        }

        public Builder maxItemsPerRequest(Integer count) {
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline();
        }
    }
}
