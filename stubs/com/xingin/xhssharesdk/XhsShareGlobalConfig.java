/*
 * Stand-in for the XHS share SDK's global settings (not served from any registry): only whether
 * XhsShareSdk writes details of each share to the log.
 */
package com.xingin.xhssharesdk;

public class XhsShareGlobalConfig {
    boolean enableLog;

    public XhsShareGlobalConfig setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }
}
