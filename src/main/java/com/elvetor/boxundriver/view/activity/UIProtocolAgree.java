/*
 * Shows the driver agreement page in a zoomable WebView and keeps the agree button disabled
 * through a five-second countdown. After the countdown, tapping the button opens
 * RegisterDriverActivity and closes this screen. The countdown uses a daemon Timer that posts one
 * message per second to a Handler, which updates the button text on the main thread and re-enables
 * the button when the count runs out.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.http.Http;
import com.elvetor.boxundriver.view.custom.IWebView;

import java.util.Timer;
import java.util.TimerTask;

public class UIProtocolAgree extends AppCompatActivity implements View.OnClickListener {
    private IWebView web_view;
    private TextView tv_agree;
    /**
     * Built once per instance through Http.host; initUI loads the page only when the result is
     * neither null nor empty.
     */
    private String url = Http.host("https://protocol.example/api/driverDemand.html");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            supportPostponeEnterTransition();
        }
        setContentView(R.layout.ui_protocol_agree);
        initUI();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_agree:
                startActivity(new Intent(this, RegisterDriverActivity.class));
                this.finish();
                break;
        }
    }

    private void initUI() {
        web_view = (IWebView) findViewById(R.id.web_view);
        web_view.setWebViewClient(new MWebViewClient());
        web_view.getSettings().setSupportZoom(true);
        web_view.getSettings().setBuiltInZoomControls(true);
        web_view.getSettings().setUseWideViewPort(true);
        web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        web_view.getSettings().setLoadWithOverviewMode(true);

        tv_agree = (TextView) findViewById(R.id.tv_agree);
        tv_agree.setOnClickListener(this);
        // Disabled and not clickable from the start, so agreeing is possible only after the
        // countdown ends.
        tv_agree.setEnabled(false);
        tv_agree.setClickable(false);

        if (url != null && !url.equals("")) {
            web_view.loadUrl(url);
        }
        // Must be set before startCheckSend, since the first tick is scheduled with no delay and
        // formats this string.
        disableTitle = getString(R.string.msg_code_link_disable);
        startCheckSend();

    }
    class MWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;// 在当前WebView中打开链接，不启动外部浏览器
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // 证书错误时拒绝加载
            handler.cancel();
        }
    }
    private Timer timer;
    private TimerTask task;

    private int count;
    private static final int CHECK_SEND = 257;
    private String disableTitle;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_SEND) {
                // With count starting at 5, the ticks show 5 down to 1, and the sixth tick, about
                // five seconds after the start, restores the plain text, enables the button and
                // stops the timer.
                if (count > 0) {
                    tv_agree.setText("我已阅读并同意协议"+String.format(disableTitle, count));
                    count--;
                } else {
                    tv_agree.setText("我已阅读并同意协议");
                    if (!tv_agree.isEnabled()) {
                        tv_agree.setEnabled(true);
                    }
                    tv_agree.setClickable(true);
                    count = 5;
                    cancelCheckSend();
                }
            }
        }
    };
    private void startCheckSend() {
        count = 5;
        if (timer == null)
            timer = new Timer(true);
        if (task == null)
            task = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(CHECK_SEND);
                }
            };
        // A cancelled Timer or TimerTask cannot be reused, so cancelCheckSend sets both to null
        // and a new start creates fresh ones.
        timer.schedule(task, 0, 1000);
    }

    private void cancelCheckSend() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (handler != null) {
            // Removes ticks already queued, so none update tv_agree after cancellation.
            handler.removeMessages(CHECK_SEND);
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the countdown when the screen closes before it finishes, so the Timer thread stops
        // and no ticks reach the destroyed views.
        cancelCheckSend();
        super.onDestroy();
    }
}
