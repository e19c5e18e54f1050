/*
 * An activity that shows one web page in a WebView, with its URL and title taken from the
 * launching intent. initView must run before initData, because initData uses the mWebView and
 * commonUrl that initView sets. Links using the listed app schemes, or pointing at a host other
 * than the starting page's, go to other apps through ACTION_VIEW; links on the same host load in
 * place. A load error shows a failure panel, and its reload button hides the panel again and
 * reloads. onDestroy tears the WebView down and sets the static isCommeon flag.
 */
package com.pelmevia.kfgj.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.manager.JSHandler;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.utils.LogUtils;

public class CommonWebView extends BaseActivity<BasePresenterImpl> {
    private WebView mWebView;
    private TextView mTextViewReload;
    private LinearLayout mLinearLayout;

    private String commonUrl;
    private String title;
    /**
     * Static and shared by every instance; set true after any instance is destroyed and never
     * reset in this class.
     */
    public static boolean isCommeon = false;
    /**
     * Starts true so that the first history update clears the back list once, making the first
     * loaded page the root of back navigation.
     */
    private boolean needClearHistory = true;
    /**
     * Extra keys that initView reads from the launching intent.
     */
    public static final String INTENT_URL = "intent_url";
    public static final String INTENT_TITLE = "intent_title";


    /**
     * Exposes a JSHandler to page scripts under the global name "android"; initData calls this
     * after its first loadUrl.
     */
    private void handleTalk() {
        mWebView.addJavascriptInterface(new JSHandler(this), "android");
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_common_web_view;
    }

    @Override
    public void initData() {
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(false);
        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtils.i("newProgress:" + newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        // setMixedContentMode exists only from API level 21, hence the version guard.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSetting.setAppCacheEnabled(false);
        webSetting.supportMultipleWindows();
        webSetting.setAllowContentAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSavePassword(true);
        webSetting.setSaveFormData(true);
        webSetting.setLoadsImagesAutomatically(true);
        WebViewClient webViewClient = new WebViewClient() {
            //当网页跳入新的覆盖页面
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView handle a null URL itself.
                if (url == null) return false;
                try {
                    // A matching scheme is passed to whatever app handles it, and returning true
                    // stops the WebView from trying to load it.
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://")  //支付宝
                            || url.startsWith("mailto:") //邮件
                            || url.startsWith("tel:")//电话
                            || url.startsWith("dianping://")//大众点评
                            || url.startsWith("tbopen://")//淘宝
                            || url.startsWith("openapp.jdmobile://")  //京东
                            || url.startsWith("tmast://")
                    ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                Uri uri = Uri.parse(url);
                // Example: if the start page's host is "a", a link to host "b" opens externally
                // and a link to host "A" stays here, since the comparison ignores case; with no
                // commonUrl, pageHost is null and every link loads in place.
                String pageHost = commonUrl == null ? null : Uri.parse(commonUrl).getHost();
                if (pageHost != null && !pageHost.equalsIgnoreCase(uri.getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        LogUtils.e("open url failed", url);
                    }
                    return true;
                }
                // Loading the URL itself and returning true keeps same-host navigation inside this
                // WebView.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                // Shows the failure panel over the page; only the reload button hides it again.
                mLinearLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Runs only on the first history update, then the flag stays false, so later pages
                // build normal back history.
                if (needClearHistory) {
                    view.clearHistory();
                    needClearHistory = false;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        };

        mWebView.setWebViewClient(webViewClient);
        // commonUrl is used as a format pattern with the token as its only argument, so a "%s" in
        // the URL is replaced by the token, and any other '%' sequence is read as a format
        // specifier.
        if (commonUrl == null) {
            mWebView.loadUrl(String.format("", WorkPreference.INSTANCE.getToken()));
        } else {
            mWebView.loadUrl(String.format(commonUrl, WorkPreference.INSTANCE.getToken()));
        }
        //绑定对象
        handleTalk();
    }

    @Override
    public BasePresenterImpl initPresenter() {
        // Anonymous presenter whose only override just passes setContext to the base class.
        return new BasePresenterImpl(this) {
            @Override
            public void setContext(Context context) {
                super.setContext(context);
            }
        };
    }

    @Override
    public void initView() {
        // Either extra is null when the launching intent did not supply it.
        commonUrl = getIntent().getStringExtra(INTENT_URL);
        title = getIntent().getStringExtra(INTENT_TITLE);
        new TitleBarManager.Builder((RelativeLayout) findViewById(R.id.include_commonwebview), title)
                .goGreenBack(this);
        mWebView = findViewById(R.id.wb_commonwebview_load);
        mLinearLayout = findViewById(R.id.include_commonwebview_failed);
        // The reload button sits inside the failure panel layout, so it is looked up from that
        // panel.
        mTextViewReload = mLinearLayout.findViewById(R.id.tv_webviewfailed_reload);
        mTextViewReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mWebView becomes null in onDestroy, so a click arriving after teardown does
                // nothing.
                if (mWebView != null) {
                    mLinearLayout.setVisibility(View.GONE);
                    mWebView.reload();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the page and clears its history and cache, then loads a blank page before pausing
        // and destroying. Nulling the field afterwards lets the reload click see the teardown.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.loadUrl("about:blank");
            mWebView.onPause();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
        // Set after the base teardown, so readers of the static flag see it only once this
        // instance is finished.
        isCommeon = true;
    }
}
