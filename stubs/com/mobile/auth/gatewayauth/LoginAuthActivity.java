/*
 * Stand-in for the sign-in page of the Ali one-key sign-in SDK (a sign-in service, not rebuilt
 * here), built in code: the app's custom views (tagged with their ids), the login button, the
 * switch link, the privacy box with the app's protocol links and a loading bar. What each control
 * reports is described in PhoneNumberAuthHelper. The views carry tags (TAG_*) so that they can be
 * found.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;
import java.util.UUID;

/**
 * Builds the sign-in page in code from the helper that PhoneNumberAuthHelper.getInstance must
 * already have created, and stays registered as that helper's page until destroyed. Each tap goes
 * to the helper's click listener. The login button reports a random token only when the privacy
 * box is ticked and the env is available, and a failure code when the env is gone. Back reports a
 * cancel but leaves the page open.
 */
public class LoginAuthActivity extends Activity {
    public static final String TAG_LOGIN = "authsdk_login_view";
    public static final String TAG_SWITCH = "authsdk_switch_view";
    public static final String TAG_CHECKBOX = "authsdk_checkbox_view";
    public static final String TAG_PROTOCOL = "authsdk_protocol_view";
    public static final String TAG_LOADING = "authsdk_loading_view";

    private PhoneNumberAuthHelper sdk;
    private CheckBox privacy;
    private ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = PhoneNumberAuthHelper.current();
        sdk.page = this;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (Map.Entry<String, View> custom : sdk.customViews.entrySet()) {
            View view = custom.getValue();
            view.setTag(custom.getKey());
            view.setOnClickListener(v -> sdk.click(custom.getKey(), this, null));
            root.addView(view);
        }
        Button login = add(root, new Button(this), TAG_LOGIN, "Sign in with this number");
        login.setOnClickListener(v -> login());
        TextView other = add(root, new TextView(this), TAG_SWITCH, "Other sign-in methods");
        other.setOnClickListener(v -> sdk.click(PhoneNumberAuthHelper.CODE_SWITCH, this, "{}"));
        privacy = add(root, new CheckBox(this), TAG_CHECKBOX, "I agree to the terms below");
        privacy.setOnClickListener(v -> sdk.click(PhoneNumberAuthHelper.CODE_CHECKBOX_CLICK, this, checked()));
        for (Map.Entry<String, String> protocol : sdk.uiConfig.privacy.entrySet()) {
            TextView link = add(root, new TextView(this), TAG_PROTOCOL, protocol.getKey());
            link.setOnClickListener(v -> startActivity(new Intent(sdk.uiConfig.protocolAction)
                    .setPackage(getPackageName())
                    .putExtra("url", protocol.getValue())
                    .putExtra("name", protocol.getKey())));
        }
        loading = add(root, new ProgressBar(this), TAG_LOADING, null);
        loading.setVisibility(View.GONE);
        setContentView(root);
        sdk.report(PhoneNumberAuthHelper.CODE_PAGE_OPENED, "page opened", null);
    }

    private <T extends View> T add(LinearLayout root, T view, String tag, String text) {
        view.setTag(tag);
        if (view instanceof TextView) ((TextView) view).setText(text);
        root.addView(view);
        return view;
    }

    private String checked() {
        return PhoneNumberAuthHelper.json("isChecked", privacy.isChecked());
    }

    private void login() {
        sdk.click(PhoneNumberAuthHelper.CODE_LOGIN_CLICK, this, checked());
        if (!privacy.isChecked()) return;
        loading.setVisibility(View.VISIBLE);
        if (sdk.checkEnvAvailable()) {
            sdk.report(PhoneNumberAuthHelper.CODE_SUCCESS, "token ready", UUID.randomUUID().toString());
        } else {
            sdk.report(PhoneNumberAuthHelper.CODE_TOKEN_FAILED, "no SIM card or network for the gateway", null);
        }
    }

    void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        sdk.report(PhoneNumberAuthHelper.CODE_USER_CANCEL, "user cancelled", null);
    }

    @Override
    protected void onDestroy() {
        if (sdk.page == this) sdk.page = null;
        super.onDestroy();
    }
}
