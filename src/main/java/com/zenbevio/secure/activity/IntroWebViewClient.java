/*
 * WebViewClient for the intro page that sends tel: links to the phone dialer and cancels loading
 * on SSL certificate errors. Other URLs load inside the WebView as usual.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class IntroWebViewClient extends WebViewClient {
    final PayIntro intro;

    IntroWebViewClient(final PayIntro intro) {
        this.intro = intro;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
     */
    @Override
    public void onPageFinished(final WebView view, final String url) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String,
     *      android.graphics.Bitmap)
     */
    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        if (url.contains("about.html")) {
        } else if (url.contains("index.html")) {
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int,
     *      java.lang.String, java.lang.String)
     */
    @Override
    public void onReceivedError(final WebView view, final int errorCode,
            final String description, final String failingUrl) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView,
     *      android.webkit.SslErrorHandler, android.net.http.SslError)
     */
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
            final SslError error) {
        // 证书校验失败时不继续加载
        handler.cancel();
    }

    /**
     * Returning true tells the WebView this URL was handled here and must not be loaded; every
     * other scheme returns false, so the WebView loads it itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        boolean ret = false;

        // Uri.parse does not validate; a URL without a scheme gives a null scheme, which
        // equalsIgnoreCase treats as no match.
        final Uri uri = Uri.parse(url);
        if ("tel".equalsIgnoreCase(uri.getScheme())) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            intro.startActivity(intent);
            ret = true;
        }

        return ret;
    }

}
