/*
 * Stand-in for ByteDance AppLog's logger hook (an ad service, not rebuilt here).
 */
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
