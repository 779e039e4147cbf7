package com.xd.share.cn.model;

/**
 * A web page to share. The thumbnail comes from thumbData when it is non-empty, else from
 * thumbUri (a file path, file or content uri).
 */
public class WebPageData {
    public String title;
    public String summary;
    public String url;
    public String thumbUri;
    public byte[] thumbData;
}
