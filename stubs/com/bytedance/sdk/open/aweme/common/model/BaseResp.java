/*
 * Stand-in for the DouYin open SDK's response base class (not served from any registry):
 * errorCode 0 is success, negative codes are cancel or failure.
 */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;
    public Bundle extras;

    /** The kind of request answered; 4 is a share. */
    public abstract int getType();
}
