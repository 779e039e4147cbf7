/*
 * Stand-in for the XHS share SDK's note (not served from any registry): title, content and the
 * images or video to post. A path is a content Uri string or an absolute (or file://) path of a
 * file in MediaStore.
 */
package com.xingin.xhssharesdk;

import java.util.ArrayList;
import java.util.List;

public class XhsNote {
    String title;
    String content;
    final ArrayList<String> imagePaths = new ArrayList<>();
    String videoPath;

    public XhsNote setTitle(String title) {
        this.title = title;
        return this;
    }

    public XhsNote setContent(String content) {
        this.content = content;
        return this;
    }

    public XhsNote setImagePaths(List<String> imagePaths) {
        this.imagePaths.clear();
        if (imagePaths != null) {
            this.imagePaths.addAll(imagePaths);
        }
        return this;
    }

    public XhsNote setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }
}
