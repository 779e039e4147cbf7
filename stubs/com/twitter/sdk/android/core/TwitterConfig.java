/*
 * Stand-in for Twitter Kit's settings (not served from any registry): holds what the app sets
 * for Twitter.initialize.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Holds the logger, credentials and debug flag for Twitter.initialize; unlike Twitter Kit's
 * Builder, this one null-checks the context but does not keep it.
 */
public class TwitterConfig {
    final Logger logger;
    final TwitterAuthConfig authConfig;
    final boolean debug;

    private TwitterConfig(Builder builder) {
        logger = builder.logger;
        authConfig = builder.authConfig;
        debug = builder.debug;
    }

    public static class Builder {
        private Logger logger;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this);
        }
    }
}
