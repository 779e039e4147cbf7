package com.xd.logan;

public final class R {

    private R () {
    }
}
