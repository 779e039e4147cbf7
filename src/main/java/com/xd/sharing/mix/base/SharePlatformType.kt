/*
 * Each platform's int code; ShareManager shares only to platforms that createShare builds.
 */
package com.xd.sharing.mix.base

/**
 * 分享平台，type 为游戏传入的平台值
 */
enum class SharePlatformType(val type: Int) {
    DouYin(0),
    WeChat(1),
    Twitter(2),
    Facebook(3),
    Line(4),
    QQ(5),
    Weibo(6),
    XHS(7),
    TapTap(8)
}
