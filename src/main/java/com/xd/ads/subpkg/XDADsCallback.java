package com.xd.ads.subpkg;

/**
 * Receives the failures of the ad-attribution helpers.
 */
public interface XDADsCallback {

    void onError(int code, String msg);

    enum ErrorCode {
        /** A parameter is missing, malformed or breaks an event's rule. */
        PARAMS_ERROR(1001),
        /** The ad SDK itself failed. */
        OTHER_ERROR(1002);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
