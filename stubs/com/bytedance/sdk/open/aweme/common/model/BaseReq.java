/*
 * Stand-in for the DouYin open SDK's request base class (not served from any registry).
 */
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
}
