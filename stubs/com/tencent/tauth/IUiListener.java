/*
 * Stand-in for the result listener of Tencent's QQ open SDK (not served from any registry).
 * Tencent delivers each share's result here: at once for a refused share, or later through
 * Tencent.onActivityResultData once the QQ app returns.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
