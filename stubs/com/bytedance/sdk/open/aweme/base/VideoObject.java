/*
 * Stand-in for the DouYin open SDK's video list (not served from any registry). Each entry is
 * a content Uri string or an absolute (or file://) path of a file in MediaStore.
 */
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;
}
