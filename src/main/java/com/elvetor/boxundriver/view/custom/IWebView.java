/*
 * Builds a WebView that installs its own clients from every constructor. Link navigation therefore
 * stays inside the same view instead of being handed to another app.
 */
package com.elvetor.boxundriver.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class IWebView extends WebView {
    public IWebView(Context context) {
        super(context);
        init();
    }

    public IWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * Loads each requested URL in this same view and reports it handled, so link taps never leave
     * the view.
     */
    class IWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // Handled here, so the view does not load the same URL a second time.
            return true;
        }
    }

    /**
     * Has no overrides, so chrome events get WebChromeClient's default handling.
     */
    public class IWebChromeClient extends WebChromeClient {

    }

    /**
     * Runs at the end of each constructor; a later setWebViewClient or setWebChromeClient call on
     * the view replaces these clients.
     */
    private final void init() {
        setWebViewClient(new IWebViewClient());
        setWebChromeClient(new IWebChromeClient());
    }
}
