// Stand-in for Twitter Kit's failure.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
}
