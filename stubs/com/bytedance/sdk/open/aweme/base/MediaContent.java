/*
 * Stand-in for the DouYin open SDK's media holder (not served from any registry).
 */
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public IMediaObject mMediaObject;
}
