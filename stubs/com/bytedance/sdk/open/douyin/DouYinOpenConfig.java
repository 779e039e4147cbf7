/*
 * Stand-in for the DouYin open SDK's config (not served from any registry): holds the client key
 * the app registers with DouYinOpenApiFactory.init.
 */
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    public final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
