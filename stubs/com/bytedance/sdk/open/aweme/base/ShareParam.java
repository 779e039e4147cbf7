/*
 * Stand-in for the DouYin open SDK's extra share parameters (not served from any registry): only
 * the title, which the share intent carries as EXTRA_TEXT.
 */
package com.bytedance.sdk.open.aweme.base;

public class ShareParam {
    public TitleObject titleObject;
}
