/*
 * Stand-in for the DouYin open SDK's API client interface (not served from any registry). The
 * implementation DouYinOpenApiFactory.create returns shares through a plain intent to the DouYin
 * app and answers in the caller's entry activity; see DouYinOpenApiImpl.
 */
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

public interface DouYinOpenApi {
    /** Whether the DouYin app (com.ss.android.ugc.aweme) is installed. */
    boolean isAppInstalled();

    /** Whether images and videos can be shared together: true when DouYin is installed. */
    boolean isAppSupportMixShare();

    /** Starts the share; false when it cannot (no init, DouYin missing, no usable media). */
    boolean share(Share.Request request);

    /**
     * Turns the intent share() addressed to the caller's entry activity into onResp; any other
     * intent goes to onErrorIntent and gives false.
     */
    boolean handleIntent(Intent intent, IApiEventHandler eventHandler);
}
