/*
 * Opens a web page in a WebView, taking the title and URL from the starting intent, and finishes
 * at once when no URL is given. Links clicked in the page load in the same WebView. The back key
 * steps back through the page history before it leaves the screen.
 */
package com.elvetor.boxundriver.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;

public class UIWeb extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "UIWeb";
    /**
     * Intent extra keys read in onCreate: a caller puts the page title under TITLE and the address
     * under URL.
     */
    public static final String TITLE = "web_title";
    public static final String URL = "web_url";
    private String title;
    private TextView titleView;
    private WebView webView;
    private String url; // 网页跳转url

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra(TITLE);
        url = getIntent().getStringExtra(URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            // The return stops onCreate from setting up views for a screen that is already
            // finishing.
            return;
        }

        setContentView(R.layout.ui_web);

        findViewById(R.id.top_bar_back).setOnClickListener(this);
        titleView = findViewById(R.id.title_view);
        titleView.setText(title);

        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new MWebViewClient());

        WebSettings webSettings = webView.getSettings();

        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(true); //显示放大缩小
        // A wide viewport with overview mode lays the page out at its own width and starts it
        // zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);//大视图模式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //适应屏幕，内容将自动缩放
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        if (url != null && !url.equals("")) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; the screen closes only when there is nothing left
        // to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        // Unlike the back key, the top-bar button leaves at once and ignores page history.
        if(v.getId() == R.id.top_bar_back){
            finish();
        }
    }

    class MWebViewClient extends WebViewClient {

        /**
         * Loads each clicked link in this WebView and returns true to mark the load as handled, so
         * links stay on this screen.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
