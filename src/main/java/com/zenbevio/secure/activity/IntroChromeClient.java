/*
 * Shows JavaScript alert() messages from the intro WebView as a short toast instead of a dialog.
 */
package com.zenbevio.secure.activity;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

class IntroChromeClient extends WebChromeClient {
    final PayIntro intro;

    IntroChromeClient(final PayIntro intro) {
        this.intro = intro;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebChromeClient#onJsAlert(android.webkit.WebView, java.lang.String,
     *      java.lang.String, android.webkit.JsResult)
     */
    @Override
    public boolean onJsAlert(final WebView view, final String url, final String message,
            final JsResult result) {
        if (message != null) {
            Toast.makeText(intro.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
        // cancel() completes the alert for the page and returning true stops WebView from showing
        // its own dialog; a null message is still cancelled, just without a toast.
        result.cancel();
        return true;
    }
}
