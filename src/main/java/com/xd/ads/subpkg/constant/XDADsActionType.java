package com.xd.ads.subpkg.constant;

/**
 * Ad-attribution events. getType() is the action name sent for events without a typed route.
 */
public enum XDADsActionType {
    INITIATE_CHECKOUT,
    REGISTER,
    VIEW_CONTENT,
    PURCHASE,
    LOGIN,
    QUEST,
    ADD_TO_CART,
    ACCESS_ACCOUNT,
    ACCESS_PAYMENT_CHANNEL,
    USER_UNIQUE_ID,
    UPDATE_LEVEL,
    RATE,
    START_APP,
    PAGE_VIEW,
    APPLY,
    SHARE,
    SEARCH,
    CONSULT,
    NAVIGATE,
    DOWNLOAD_APP,
    CLAIM_OFFER,
    RESERVATION,
    COMPLETE_ORDER,
    ADD_TO_WISHLIST,
    PRODUCT_RECOMMEND;

    public String getType() {
        return name();
    }
}
