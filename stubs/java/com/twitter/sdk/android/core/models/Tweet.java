// Stand-in for Twitter Kit's tweet model.
package com.twitter.sdk.android.core.models;

public class Tweet {
}
