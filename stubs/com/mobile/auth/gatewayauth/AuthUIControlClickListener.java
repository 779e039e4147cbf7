/*
 * Stand-in for the control-click listener of the Ali one-key sign-in SDK (a sign-in service, not
 * rebuilt here). The sign-in page reports each tapped control to it: a code for its own controls,
 * the registered id for a custom view (see PhoneNumberAuthHelper).
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
