/*
 * Stand-in for Twitter Kit's entry point (not served from any registry). initialize checks the
 * config and logs it through its logger; there is no session or network client to set up, since
 * the stand-in composer shares through the Twitter app or the web intent.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
    static final String TAG = "Twitter";

    public static void initialize(TwitterConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("TwitterConfig must not be null");
        }
        Logger logger = config.logger != null ? config.logger : new DefaultLogger(Log.INFO);
        if (config.authConfig == null) {
            logger.log(Log.WARN, TAG, "initialized without TwitterAuthConfig");
        } else if (config.debug) {
            logger.log(Log.DEBUG, TAG, "initialized, consumer key " + config.authConfig.consumerKey);
        }
    }
}
