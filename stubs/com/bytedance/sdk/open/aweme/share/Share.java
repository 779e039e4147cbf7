/*
 * Stand-in for the DouYin open SDK's share request and response (not served from any registry).
 * The request holds the media, the title and the class name of the caller's entry activity that
 * receives the answer.
 */
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Share {
    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        /** Class name, in the caller's package, of the activity that receives the answer. */
        public String callerLocalEntry;
        public boolean newShare;
        public ShareParam shareParam;
    }

    public static class Response extends BaseResp {
        @Override
        public int getType() {
            return 4;
        }
    }
}
