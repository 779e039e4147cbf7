package com.xd.sdk.wrapper.gb.douyin;

public final class R {

    private R () {
    }
}
