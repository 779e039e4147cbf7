/*
 * Stand-in for the DouYin GB SDK's init result callback (the GB SDK is not rebuilt here).
 */
package com.bytedance.ttgame.tob.common.host.api.callback;

public interface InitCallback {
    void onSuccess();

    void onFailed(int code, String msg);
}
