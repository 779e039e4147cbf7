/*
 * Stand-in for the DouYin open SDK's media marker (not served from any registry): implemented by
 * ImageObject, VideoObject and MixObject.
 */
package com.bytedance.sdk.open.aweme.base;

public interface IMediaObject {
}
