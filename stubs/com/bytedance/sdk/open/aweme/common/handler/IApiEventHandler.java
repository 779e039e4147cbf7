/*
 * Stand-in for the DouYin open SDK's event handler (not served from any registry): what
 * DouYinOpenApi.handleIntent calls back. This stand-in only ever calls onResp and onErrorIntent.
 */
package com.bytedance.sdk.open.aweme.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}
