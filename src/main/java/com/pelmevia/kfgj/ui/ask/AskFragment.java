/*
 * Hosts the question page in a WebView and bridges it to native code. initView asks the presenter
 * for the page address; setPath then records its host, loads it with the token and adds the
 * "android" JavaScript interface. onResume reapplies settings and clients through initData and
 * reloads. When a load reaches 100% while isUse is set, a pending question id from MainActivity is
 * pushed to the page once. Photos returned with request code 15 are compressed off the UI thread
 * and uploaded through the presenter, and the returned URLs come back through setUploadImgs to the
 * page's imgList handler.
 */
package com.pelmevia.kfgj.ui.ask;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseFragment;
import com.pelmevia.kfgj.manager.JSHandler;
import com.pelmevia.kfgj.manager.JSManager;
import com.pelmevia.kfgj.manager.ThreadManager;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.main.MainActivity;
import com.pelmevia.kfgj.utils.AndroidBug5497Workaround;
import com.pelmevia.kfgj.utils.BitmapUtil;
import com.pelmevia.kfgj.utils.LogUtils;
import com.pelmevia.kfgj.utils.PermissionUtils;
import com.pelmevia.kfgj.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class AskFragment extends BaseFragment<AskPresenter> implements IAskView {


    /**
     * Package-private, so classes in this package such as AskFragment$5 can read it directly.
     */
    WebView mWebView;
    private LinearLayout mLinearLayout;
    private TextView mTextViewReload;
    private AskPresenter mPresenter;
    /**
     * Paths from the last photo pick, replaced on each accepted result with request code 15.
     */
    private ArrayList<String> photos;

    /**
     * One-shot gate for the progress callback: true lets the next 100% load push the pending
     * question id. It is cleared there and set again when the fragment is shown or the reload
     * button is tapped.
     */
    private boolean isUse = true;
    /**
     * True until the fragment is first shown through onHiddenChanged, which then reloads exactly
     * once.
     */
    private boolean isFirst = true;
    /**
     * Host of the address from setPath, compared case-insensitively when links are clicked. It
     * stays null until a path arrives, and while null every link loads inside the WebView.
     */
    private String mPageHost;


    @Override
    protected int getLayoutId() {
        // Besides returning the layout, this calls AndroidBug5497Workaround.assistActivity on the
        // host and requests camera and storage permissions; both permission callbacks do nothing.
        AndroidBug5497Workaround.assistActivity(getActivity());
        PermissionUtils.requestPermissions(getActivity(), new PermissionUtils.PermissinCallBack() {
            @Override
            public void acceptPermission() {
            }
            @Override
            public void refusePermission() {
            }
        },"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        return R.layout.fragment_ask;
    }


    @Override
    protected void initView(View rootView) {
        mWebView = (WebView) rootView.findViewById(R.id.wb_ask_load);

        mLinearLayout = (LinearLayout) rootView.findViewById(R.id.include_askfragment_failed);
        mTextViewReload = (TextView) mLinearLayout.findViewById(R.id.tv_webviewfailed_reload);
        // Reload from the failure panel hides the panel and re-arms isUse, so the next completed
        // load can push a pending question id again.
        mTextViewReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    mLinearLayout.setVisibility(View.GONE);
                    isUse = true;
                    mWebView.reload();
                }
            }
        });

        // The page address comes back through setPath, which is the only place the WebView gets
        // its first URL.
        mPresenter.getH5Path("kfgj_h5_page1_zixun");
    }

    @Override
    protected AskPresenter createPresenter() {
        // The presenter is kept in mPresenter as well as returned, because this class calls it
        // directly for lookups and uploads.
        mPresenter = new AskPresenter(this);
        return mPresenter;
    }



    /**
     * Returns false after stepping back in the WebView history and true when there is no history,
     * so true means the back press was not used here.
     */
    public boolean goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        } else {
            return true;
        }
    }



    /**
     * Runs on every onResume, so the settings and both clients are reapplied each time the
     * fragment resumes.
     */
    public void initData() {


        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false); //不支持缩放
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  //不读取缓存
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);



        webSettings.setUseWideViewPort(true); //加载后适应屏幕车满
        //此方法可触发或清除自适应布局,解决网页布局显示不全,当WebView显示页面时自动调整页面布局大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false); // 不开启内置的缩放控制

        //设置视图响应等级为高，提高UI渲染优先级。
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        mWebView.setVerticalScrollbarOverlay(true); //垂直增加透明度

        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);//重叠
        webSettings.setAppCacheEnabled(true);
        webSettings.supportMultipleWindows();

        webSettings.setAllowContentAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSaveFormData(true);
        webSettings.setLoadsImagesAutomatically(true);
        // The mixed-content setting exists only from API 21, hence the version check; with it,
        // HTTP resources on an HTTPS page are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            //获取页面的加载进度
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtils.i("newProgress:" + newProgress);
                super.onProgressChanged(view, newProgress);
                // Only the first completed load after isUse was set does this work, because the
                // flag is cleared at once. For example, a pending id "42" sends showAlert with
                // "/issueDetails?42", and the id is then reset to empty so it is not sent twice.
                if (newProgress == 100) {
                    if (isUse) {
                        isUse = false;
                        MainActivity mainActivity1 = (MainActivity) getActivity();
                        if (!TextUtils.isEmpty(mainActivity1.getQuestionId())){
                            JSManager.reloadJs(mWebView, "showAlert", "/issueDetails?" + mainActivity1.getQuestionId());
                            mainActivity1.setQuestionId("");
                        }
                    }
                }
            }
        });

        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error reported here shows the failure panel; only the reload button hides
                // it again.
                mLinearLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling means a page with a certificate error is not loaded.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null URL leaves the load to the WebView itself.
                if (url == null) return false;
                try {
                    // These schemes are handed to whatever external app handles them. If none can,
                    // startActivity throws, and the catch still returns true so the WebView does
                    // not try to load the scheme.
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://") //支付宝
                            || url.startsWith("mailto:") //邮箱
                            || url.startsWith("tel:")//电话
                            || url.startsWith("dianping://")//大众点评
                            //其他自定义的scheme
                            || url.startsWith("tbopen://")//淘宝
                            || url.startsWith("openapp.jdmobile://")//京东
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
                // Links to another host open in an external app, and so do links with no host,
                // since equalsIgnoreCase(null) is false. Same-host links, and every link before
                // mPageHost is known, stay in the WebView.
                if (mPageHost != null && !mPageHost.equalsIgnoreCase(uri.getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        LogUtils.e("open url failed", url);
                    }
                    return true;
                }
                // Loading explicitly and returning true keeps same-host navigation inside this
                // WebView.
                mWebView.loadUrl(url);
                return true;

            }
        };
        mWebView.setWebViewClient(mWebViewClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 15 is handled; other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 15) {
            if (data != null) {
                // The previous selection is cleared before the field is pointed at the new list.
                if (photos != null && photos.size() != 0) {
                    photos.clear();
                }
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (photos != null && photos.size() != 0) {
                    LogUtils.e("photos大小："+photos.size());
                    // A copy goes to the background task, so it does not share the field with
                    // later results.
                    final ArrayList<String> selectedPhotos = new ArrayList<>(photos);
                    // Compression runs on the thread pool, and only the presenter call or the
                    // toast goes back to the UI thread.
                    ThreadManager.getThreadPollProxy().execute(new Runnable() {

                        private ArrayList<File> files;

                        @Override
                        public void run() {

                            files = new ArrayList<>();
                            for (String photoPath:selectedPhotos) {
                                // Files that don't exist at the path sampleCompress returns are
                                // dropped; for example, 3 picks with one failed compression upload
                                // 2 files.
                                String s = BitmapUtil.sampleCompress(photoPath);
                                File file = new File(s);
                                if (file.exists()){
                                    files.add(file);
                                }
                            }
                            final Activity activity = getActivity();
                            // If the fragment was detached while compressing, getActivity is null
                            // and the results are dropped.
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (files != null && files.size() != 0){
                                        mPresenter.uploadAskQuestionImgs(files);
                                    }else {
                                        ToastUtils.toast(activity,"文件有误，请重新选择！");
                                    }
                                }
                            });
                        }
                    });
                }else {
                    LogUtils.e("选择的图片为空！");
                }
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the fragment becomes visible, the next completed load may push a pending
            // question id; only the first showing also forces a reload.
            isUse = true;
            if (isFirst) {
                isFirst = false;
                mWebView.reload();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings and clients are applied before the reload, so the reloaded page runs with them.
        initData();
        mWebView.reload();
    }

    @Override
    public void setPath(String path) {
        // The host is stored before loading, so the first clicked link can already be checked
        // against it.
        mPageHost = path == null ? null : Uri.parse(path).getHost();
        // The path itself becomes the format string, so a path P loads
        // P?token=<token>&platformCode=2.
        mWebView.loadUrl(String.format(path + "?token=%s&platformCode=2", WorkPreference.INSTANCE.getToken()));
        LogUtils.e("asktoken", path);

        // The JSHandler is exposed to the page as "android", and each setPath call adds it again
        // under the same name.
        handleTalk();
    }

    /**
     * webview与js交互
     */
    private void handleTalk() {
        /**
         *  Add a JavaScript interface to the WebView. Required to invoke
         *    methods annotated with JavascriptInterface modifier on the JavaScript side.
         */
        mWebView.addJavascriptInterface(new JSHandler(getActivity()), "android");
    }
    @Override
    public void setUploadImgs(ArrayList<String> imgs) {
        // Joins the URLs with commas and then drops the last comma: [a, b] becomes "a,b," and then
        // "a,b". The presenter calls this only with a non-empty list, so there is always a
        // trailing comma to remove.
        String path = "";
        for (String img:imgs) {
            path = path + img + ",";
        }
        String substring = path.substring(0, path.length() - 1);

        // The joined list goes to the page's imgList handler through JSManager.reloadJs.
        JSManager.reloadJs(mWebView,"imgList", substring);
    }
}
