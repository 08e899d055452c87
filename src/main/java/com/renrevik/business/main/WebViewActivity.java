/*
 * Shows one web page in a WebView inside a screen with a status bar spacer, back arrow, title and
 * progress bar, configured from intent extras. initData calls pageInit, which finds the views,
 * reads the extras, then sets up the status bar, back handling, WebView clients and user agent and
 * loads the URL. Back navigation from the arrow and the system back key walks the WebView history,
 * preferring cached pages, and finishes the activity only when no history remains. A chrome client
 * drives the progress bar and copies each page title into the header.
 */
package com.renrevik.business.main;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.immersionbar.ImmersionBar;
import com.renrevik.business.main.base.BaseActivity;
import com.renrevik.business.main.base.view.AndroidBug5497Workaround;

/**
 * 跳webview加载的页面
 */
@Route(path = "/app/qddBusiness/h5")
public class WebViewActivity extends BaseActivity {

    String mActivityId;
    private ImageView imgBack;
    //--标题
    private TextView tvTitleName;

    //--进度条区域
    private ProgressBar webviewProgressbar;
    /**
     * 需加载的web内容
     */
    String mUrl;
    /**
     * Filled from the intent in receiveInit; the share button flag defaults to false and the share
     * texts stay null when their extras are absent.
     */
    boolean isShowBackBtn;
    boolean isShowShareBtn;
    String mShareTitle;
    String mShareContent;
    String mShareTargetUrl;
    String mShareImageUrl;

    /**
     * 是否需要统计点击热度量
     */
    boolean isCount;
    /**
     * 是否开启webview加载进度 true=开启
     */
    boolean isShowProgressbar;

    /**
     * Order matters: cusInit dereferences the views found by initView and reads mUrl,
     * isShowBackBtn and isShowProgressbar set by receiveInit.
     */
    private void pageInit() {
        initView();
        receiveInit();
        cusInit();
    }

    /**
     * 接收参数初始化
     */
    private void receiveInit() {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        // Defaults to true, so the arrow is shown unless the caller passes false.
        isShowBackBtn = intent.getBooleanExtra("isShowBackBtn", true);
        isShowShareBtn = intent.getBooleanExtra("isShowShareBtn", false);
        mShareTitle = intent.getStringExtra("shareTitle");
        mShareContent = intent.getStringExtra("shareContent");
        mShareTargetUrl = intent.getStringExtra("shareTargetUrl");
        mShareImageUrl = intent.getStringExtra("shareImageUrl");
        isCount = intent.getBooleanExtra("isCount", false);
        mActivityId = intent.getStringExtra("activityId");
        // Defaults to true; only an explicit false suppresses the progress bar.
        isShowProgressbar = intent.getBooleanExtra("isShowProgressbar", true);//默认显示
    }

    @Override
    public Object newP() {
        // No presenter is created for this screen.
        return null;
    }

    private void cusInit() {
        // Remote debugging of page contents is switched on only when the app's debuggable flag is
        // set.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        //沉浸式状体栏
        ImmersionBar.with(this).statusBarView(viewBar).statusBarDarkFont(true).barColor(R.color.white).init();
        // Only ever makes the arrow visible; when the flag is false, the visibility from the
        // layout stays as it is.
        if (imgBack != null && isShowBackBtn) {
            imgBack.setVisibility(View.VISIBLE);
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contentWebview.canGoBack()) {
                    // The cache mode is switched before going back so the previous page is served
                    // from cache when possible; the mode stays set for later loads in this
                    // WebView.
                    contentWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 使用缓存
                    contentWebview.goBack(); //后退
                } else {
                    finish();
                }
            }
        });

        //解决顶部被输入法弹起遮停问题
        AndroidBug5497Workaround.assistActivity(this);
        WebViewInitUtil.init(contentWebview);

        contentWebview.setWebViewClient(new MyClient());

        // The existing agent string is kept and the custom marker is appended after a space.
        WebSettings settings = contentWebview.getSettings();
        //在UA末尾追加自定义标识
        settings.setUserAgentString(settings.getUserAgentString() + " qddbusiness");

        // A null or empty URL leaves the WebView blank.
        if (!TextUtils.isEmpty(mUrl) && contentWebview != null) {
            contentWebview.loadUrl(mUrl);
        }


        contentWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (isShowProgressbar) {//需要开启进度条
                    // Example: progress 0 hides the bar, 40 shows it at 40, and 100 sets it and
                    // then hides it again.
                    if (newProgress > 0) {
                        webviewProgressbar.setVisibility(View.VISIBLE);
                        webviewProgressbar.setProgress(newProgress);
                        if (newProgress >= 100) {
                            webviewProgressbar.setVisibility(View.GONE);
                        }
                    } else {
                        webviewProgressbar.setVisibility(View.GONE);
                    }
                } else {
                    //强制隐藏
                    webviewProgressbar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles are ignored, so the header keeps its previous text.
                if (tvTitleName != null && !TextUtils.isEmpty(title)) {
                    tvTitleName.setText(title);
                }
            }
        });


    }

    @Override
    public void initData(Bundle savedInstanceState) {
        pageInit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview_with_bar;
    }

    private View viewBar;
    private WebView contentWebview;

    private void initView() {
        //--顶部状态栏
        viewBar = findViewById(R.id.view_bar);
        //--返回箭头按钮
        imgBack = findViewById(R.id.img_back);
        //--标题
        tvTitleName = findViewById(R.id.tv_title_name);

        contentWebview = (WebView) findViewById(R.id.content_webview);
        //--进度条区域
        webviewProgressbar = (ProgressBar) findViewById(R.id.webview_progressbar);
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // Same history-first logic as the toolbar arrow, so both exits behave alike.
        if (contentWebview.canGoBack()) {
            contentWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 使用缓存
            contentWebview.goBack(); //后退
        } else {
            finish();
        }
    }

    // 自定义按钮事件 返回
    public void backHandler(View view) {
        // Closes the screen directly, without stepping back through the WebView history.
        finish();
    }


    /**
     * Page start and finish pass straight through; only certificate errors and link handling carry
     * decisions.
     */
    public class MyClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Cancelling means a page with an invalid certificate is simply not loaded and the user
         * gets no prompt to proceed.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            //拒绝加载证书无效的页面
            handler.cancel();
        }

        /**
         * Returning false lets every link load inside this same WebView instead of being handed to
         * another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //返回true 表示由本地机制处理URL 返回false表示交由WebView自身处理（不再拦截）
            return false;
        }
    }
}
