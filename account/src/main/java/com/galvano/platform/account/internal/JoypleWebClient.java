/*
 * Passes a WebView's page start and page finish callbacks on to a WebEventListener. Each callback
 * runs the base WebViewClient handling first and then notifies the listener, so the listener sees
 * pages in the order the WebView reports them.
 */
package com.galvano.platform.account.internal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the SDK's web pages: tells the listener when a page starts and finishes.
 */
public class JoypleWebClient extends WebViewClient {
    public interface WebEventListener {
        void onPageStarted();

        void onPageFinished();
    }

    /**
     * This must be non-null, because both page callbacks call it without a check.
     */
    private final WebEventListener listener;

    public JoypleWebClient(Activity activity, WebEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        listener.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onPageFinished();
    }
}
