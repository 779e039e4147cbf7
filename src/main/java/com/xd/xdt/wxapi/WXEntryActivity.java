/*
 * Takes the answer to a WeChat open SDK request and routes share results to two listeners, then
 * closes at once so no screen is ever shown. onCreate builds an API object with the WeChat app ID
 * from the global config, and handleIntent calls back into onReq or onResp. onResp handles only
 * send-message answers. It passes each one both to the CN share, keyed by transaction, and to the
 * mixed share's named broadcast.
 */
package com.xd.xdt.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.share.cn.impl.WeChatShareImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat starts this activity (the package's wxapi.WXEntryActivity) with the answer to a request;
 * share answers go to the CN share by their transaction and to the mixed share's broadcast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        // If either the config or its WeChat section is missing, the app ID is null instead of
        // throwing a NullPointerException.
        String appId = config == null || config.getWeChatConfig() == null ? null : config.getWeChatConfig().appId;
        WXAPIFactory.createWXAPI(this, appId, false).handleIntent(getIntent(), this);
        // Runs right after the intent is handled, so the activity finishes in the same onCreate.
        finish();
    }

    /**
     * Requests that WeChat starts are ignored.
     */
    @Override
    public void onReq (BaseReq req) {
    }

    @Override
    public void onResp (BaseResp resp) {
        // Every other response type is dropped here.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            WeChatShareImpl.getInstance().handleCallback(resp.transaction, resp.errCode, resp.errStr);
            // The mixed share listens on its broadcast: 0 success, -1 cancel, -2 failure.
            int action = resp.errCode == BaseResp.ErrCode.ERR_OK ? 0
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? -1 : -2;
            // The extras carry the raw SDK code and text beside the mapped action, so a user
            // cancel sends action -1 with errorCode ERR_USER_CANCEL.
            Map<String, Object> extras = new HashMap<>();
            extras.put("errorCode", resp.errCode);
            extras.put("errorMsg", resp.errStr);
            SimpleLocalBroadcastManager.getBroadCastManager(
                    com.xd.sharing.mix.impl.wx.WeChatShareImpl.WECHAT_SHARE_BROADCAST_NAME).sendBroadcast(action, extras);
        }
    }
}
