package com.solvivo.travel;

import android.app.Activity;

import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.android.moblie.zmxy.antgroup.creditsdk.app.ICreditListener;

import java.util.Map;

/**
 * Hands the param and sign made by the server to the credit SDK's authorization. The outcome comes
 * back to the listener once the calling activity passes its activity result to CreditApp.
 */
public class CreditAuthHelper {

    public static void creditAuth(Activity activity, String appId, String param, String sign,
                                  Map<String, String> ext, ICreditListener listener) {
        CreditApp.authenticate(activity, appId, param, sign, ext, listener);
    }
}
