/*
 * Stand-in for the DouYin open SDK's title (not served from any registry).
 */
package com.bytedance.sdk.open.aweme.base;

public class TitleObject {
    public String title;
}
