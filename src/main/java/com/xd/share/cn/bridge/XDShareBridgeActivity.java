package com.xd.share.cn.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.xd.share.cn.impl.QQShareImpl;
import com.xd.share.cn.impl.WeiboShareImpl;

/**
 * Transparent activity that hands a QQ (target 1) or Weibo (target 2) share to its SDK from the
 * foreground and passes the SDK's activity result back. The sharer finishes it once the result
 * is in.
 */
public class XDShareBridgeActivity extends Activity {
    private int target;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        target = intent.getIntExtra("target", 0);
        if (target == 1) {
            QQShareImpl.getInstance().doRealShare(this, intent.getIntExtra("scene", 0),
                    intent.getBundleExtra("bundle"), intent.getIntExtra("type", 0));
        } else if (target == 2) {
            WeiboShareImpl.getInstance().doRealShare(this, (WeiboMultiMessage) intent.getSerializableExtra("params"));
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (target == 1) {
            QQShareImpl.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (target == 2) {
            WeiboShareImpl.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
