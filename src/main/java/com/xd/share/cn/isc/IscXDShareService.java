/*
 * Reads the SDK config at init and starts each CN sharer whose platform section has an appId,
 * passing it the given activity and that section.
 */
package com.xd.share.cn.isc;

import android.app.Activity;

import com.tds.common.isc.IscServiceName;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.share.cn.impl.QQShareImpl;
import com.xd.share.cn.impl.WeChatShareImpl;
import com.xd.share.cn.impl.WeiboShareImpl;

/**
 * The CN share module, started by XDCommonCore when the manifest enables com.xd.share.cn.loader.
 * Each sharer is initialised when the SDK config has its platform's appId.
 */
@IscServiceName("XDShare")
public class IscXDShareService {

    public void init (Activity activity) {
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        // A missing config leaves every sharer uninitialised, so sharing stays off.
        if (config == null) {
            TDSLogger.w("XDShare no config, sharing stays off");
            return;
        }
        // Each platform is checked on its own: a missing QQ appId skips only QQ, and WeChat and
        // Weibo can still start.
        if (config.getQqConfig() != null && config.getQqConfig().appId != null) {
            QQShareImpl.getInstance().init(activity, config.getQqConfig());
        }
        if (config.getWeChatConfig() != null && config.getWeChatConfig().appId != null) {
            WeChatShareImpl.getInstance().init(activity, config.getWeChatConfig());
        }
        if (config.getWeiBoConfig() != null && config.getWeiBoConfig().appId != null) {
            WeiboShareImpl.getInstance().init(activity, config.getWeiBoConfig());
        }
    }
}
