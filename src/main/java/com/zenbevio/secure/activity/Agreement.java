/*
 * Shows the service agreement page. A WebView loads agreement.html from ServerConfig.serverUrl,
 * and the back button gets an AgreementClickListener. onAgreementClick closes the page with a
 * slide animation.
 */
package com.zenbevio.secure.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenbevio.secure.R;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.config.ServerConfig;

/**
 * 服务协议
 */
public class Agreement extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_stand_webview);
        ((TextView) findViewById(R.id.ll_stand_title_txt)).setText(R.string.ll_stand_agreement_title);
        findViewById(R.id.ll_stand_back_btn).setOnClickListener(new AgreementClickListener(this));
        ((WebView) findViewById(R.id.webview)).loadUrl(ServerConfig.serverUrl + "agreement.html");
    }

    void onAgreementClick() {
        finish();
        // This must run right after finish() so these slide animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.ll_stand_slide_right, R.anim.ll_stand_slide_left);
    }
}
