/*
 * Stand-in for the page configuration of the Ali one-key sign-in SDK (a sign-in service, not
 * rebuilt here): the app's protocol links shown beside the privacy box, and the intent action
 * that opens one (with extras "url" and "name").
 */
package com.mobile.auth.gatewayauth;

import java.util.LinkedHashMap;
import java.util.Map;

public class AuthUIConfig {
    final String protocolAction;
    final Map<String, String> privacy = new LinkedHashMap<>();

    public AuthUIConfig(String protocolAction) {
        this.protocolAction = protocolAction;
    }

    public AuthUIConfig addPrivacy(String name, String url) {
        privacy.put(name, url);
        return this;
    }
}
