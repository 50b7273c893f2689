/*
 * Shows help pages in a WebView with JavaScript enabled, loaded from ServerConfig.serverUrl
 * followed by index.html. The title back button and the hardware back key both go through goBack,
 * which steps back in web history before closing the page.
 */
package com.zenbevio.secure.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenbevio.secure.R;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.config.ServerConfig;

/**
 * 支付帮助页
 */
public class PayIntro extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_stand_webview);
        ((TextView) findViewById(R.id.ll_stand_title_txt)).setText(R.string.ll_stand_about_title);
        findViewById(R.id.ll_stand_back_btn).setOnClickListener(new IntroBackClick(this));
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new IntroWebViewClient(this));
        webView.setWebChromeClient(new IntroChromeClient(this));
        // The page name is appended directly, so serverUrl must already end with its separator.
        webView.loadUrl(ServerConfig.serverUrl + "index.html");
    }

    void goBack() {
        // The activity finishes only when no web history is left, and it closes with the stack-pop
        // and slide-out animations.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.qz_comm_stack_pop, R.anim.qz_comm_slide_out_to_right);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Returning true consumes the key, so the default back handling does not also finish
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
