package com.xd.xdt.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.share.cn.impl.WeChatShareImpl;

/**
 * WeChat starts this activity (the package's wxapi.WXEntryActivity) with the answer to a request;
 * share answers go to WeChatShareImpl by their transaction.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        String appId = config == null || config.getWeChatConfig() == null ? null : config.getWeChatConfig().appId;
        WXAPIFactory.createWXAPI(this, appId, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq (BaseReq req) {
    }

    @Override
    public void onResp (BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            WeChatShareImpl.getInstance().handleCallback(resp.transaction, resp.errCode, resp.errStr);
        }
    }
}
