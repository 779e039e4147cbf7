/*
 * Stand-in for Twitter Kit's app credentials (not served from any registry): holds the consumer
 * key and secret. No request is signed with them; the stand-in shares through the Twitter app or
 * the web intent, which need none.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    final String consumerKey;
    final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException("TwitterAuthConfig needs a consumer key and secret");
        }
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
