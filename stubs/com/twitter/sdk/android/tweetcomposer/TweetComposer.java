/*
 * Stand-in for Twitter Kit's tweet composer (not served from any registry). Builder.createIntent
 * returns, instead of the kit's composer, an ACTION_SEND intent addressed to the Twitter app
 * (com.twitter.android) with the text and URL as EXTRA_TEXT and the image as EXTRA_STREAM, or,
 * when the app is missing or takes no such intent, a browser intent to the tweet web intent
 * https://twitter.com/intent/tweet?text=...&url=... (which cannot carry the image). The caller
 * starts it for a result.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.net.URL;

public class TweetComposer {
    static final String TAG = "TweetComposer";
    static final String TWITTER_PACKAGE = "com.twitter.android";

    private TweetComposer() {
    }

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            this.context = context;
        }

        public Builder text(String text) {
            if (text == null) {
                throw new IllegalArgumentException("text must not be null");
            }
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            if (url == null) {
                throw new IllegalArgumentException("url must not be null");
            }
            this.url = url;
            return this;
        }

        /** A null Uri attaches no image. */
        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            Intent intent = createAppIntent();
            return intent != null ? intent : createWebIntent();
        }

        private Intent createAppIntent() {
            try {
                context.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(TWITTER_PACKAGE);
            StringBuilder message = new StringBuilder();
            if (text != null && !text.isEmpty()) {
                message.append(text);
            }
            if (url != null) {
                message.append(message.length() > 0 ? " " : "").append(url);
            }
            if (message.length() > 0) {
                intent.putExtra(Intent.EXTRA_TEXT, message.toString());
            }
            if (imageUri != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setClipData(ClipData.newRawUri("tweet", imageUri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
        }

        private Intent createWebIntent() {
            Uri.Builder uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon();
            if (text != null) {
                uri.appendQueryParameter("text", text);
            }
            if (url != null) {
                uri.appendQueryParameter("url", url.toString());
            }
            if (imageUri != null) {
                Log.w(TAG, "the Twitter app is missing; the web intent drops the image");
            }
            return new Intent(Intent.ACTION_VIEW, uri.build());
        }
    }
}
