/*
 * Hosts an H5 review page in a WebView, gives it the user's token and review parameters, and lets
 * it upload photos through the native side. The review id and T come from the intent in initView,
 * which asks the presenter for the page path; the presenter answers through setPath, which builds
 * the query string, remembers the page host, loads the page and registers the JavaScript bridge.
 * initData sets up the WebView settings and clients and expects mWebView to have been assigned by
 * initView already. Photos picked on another screen come back through onActivityResult, are
 * compressed on a worker thread and uploaded on the UI thread, and setUploadImgs pushes the
 * returned image URLs into the page.
 */
package com.pelmevia.kfgj.ui.home.onlinereview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.FxResult;
import com.pelmevia.kfgj.bean.ReviewCheckList;
import com.pelmevia.kfgj.bean.ReviewStageBean;
import com.pelmevia.kfgj.bean.ReviewTimeBean;
import com.pelmevia.kfgj.bean.UplodImgResult;
import com.pelmevia.kfgj.manager.JSHandler;
import com.pelmevia.kfgj.manager.JSManager;
import com.pelmevia.kfgj.manager.ThreadManager;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.utils.AndroidBug5497Workaround;
import com.pelmevia.kfgj.utils.BitmapUtil;
import com.pelmevia.kfgj.utils.LogUtils;
import com.pelmevia.kfgj.utils.PermissionUtils;
import com.pelmevia.kfgj.utils.ToastUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * @describe:在线复查的H5页面
 */
public class OlineWebView extends BaseActivity<OnlineReviewPresenter> implements IOnlineView {


    /**
     * Assigned in initView from the layout; every other method dereferences it, and onDestroy
     * releases it.
     */
    private WebView mWebView;

    //标记是否需要清空历史
    private boolean needClearHistory = true;
    /**
     * Set once the first full-progress event has sent imageId to the page, so later 100% events do
     * not send it again.
     */
    private boolean isFinish = false;
    /**
     * Both this and T come from intent extras in initView and are placed unchanged into the page
     * query string.
     */
    private String reviewId;
    private String T;
    /**
     * Paths from the latest photo-picker result; replaced on every accepted result.
     */
    private ArrayList<String> photos;
    /**
     * Read in initData from the "intentbannerimgid" extra; when non-empty it is passed to the page
     * once loading first reaches 100%.
     */
    private String imageId;
    /**
     * Failure layout, shown by onReceivedError and hidden again when the reload text is clicked.
     */
    private LinearLayout mLinearLayout;
    private TextView mTextViewReload;
    private OnlineReviewPresenter mPresenter;
    // host of the review page; links to other hosts open outside the app
    private String mPageHost;


    /**
     * Presenter callback carrying the base page path; it builds the full URL, loads it and then
     * registers the bridge.
     */
    @Override
    public void setPath(String path) {
        // Only user type D002 gets module "cz"; every other type sends an empty module value.
        String module="";
        if(WorkPreference.INSTANCE.getUserType().equals("D002")){
            module="cz";
        }
        // The host is taken before loading so shouldOverrideUrlLoading can compare against it; a
        // null path leaves the host null, which turns that comparison off.
        mPageHost = path == null ? null : Uri.parse(path).getHost();
        // path is joined into the format pattern, so the four %s fill token, reviewId, T and
        // module in that order; a null reviewId or T is written as the text "null".
        mWebView.loadUrl(String.format(path+"?token=%s&reviewId=%s&T=%s&module=%s",
                WorkPreference.INSTANCE.getToken(), reviewId,T,module));
        // Logs the same URL but leaves out the token parameter.
        LogUtils.e("knowtoken", String.format(path+"?reviewId=%s&T=%s&module=%s", reviewId,T,module));
        // Runs on every setPath call; adding an interface under the same name replaces the earlier
        // one.
        handleTalk();

    }

    @Override
    public void setUploadImgs(UplodImgResult result) {
        StringBuffer imgs = new StringBuffer();
        // Each URL is followed by ";", so two images a and b give "a;b;" and zero images give an
        // empty string.
        for (int i = 0; i < result.getModel().size(); i++) {
            imgs.append(result.getModel().get(i).getImage_url()+";");
        }
        // The joined list goes to the page under the name imgList through JSManager.
        JSManager.reloadJs(mWebView, "imgList", imgs.toString());
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped and the bridge removed before destroy, and super runs only after the
        // WebView is gone.
        mWebView.stopLoading();
        mWebView.clearCache(true);
        mWebView.removeJavascriptInterface("android");
        mWebView.destroy();
        super.onDestroy();

    }

    /**
     * Reads imageId and then configures the WebView that initView found; calling it before
     * initView would leave mWebView null.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        imageId = intent.getStringExtra("intentbannerimgid");
        WebSettings settings = mWebView.getSettings();
        //打开js
        settings.setJavaScriptEnabled(true);
        //支持缩放
        settings.setSupportZoom(true);
        //允许访问文件
        settings.setAllowFileAccess(true);
        //支持通过js打开新的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //开启DOM存储
        settings.setDomStorageEnabled(true);
        //让html页面适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //禁用内置缩放控件
        settings.setBuiltInZoomControls(false);
        //提高渲染的优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //禁用水平滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollbarOverlay(true);
        //滚动条在WebView外侧覆盖显示
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        //5.0以上禁止加载http和https混合的页面(5.0以下默认允许，5.0+默认禁止)
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above an HTTPS page may not load HTTP sub-resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //关闭应用缓存
        settings.setAppCacheEnabled(false);
        settings.supportMultipleWindows();
        settings.setAllowContentAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //保存密码
        settings.setSavePassword(true);
        //保存表单
        settings.setSaveFormData(true);
        //自动加载图片
        settings.setLoadsImagesAutomatically(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtils.i("newProgress:" + newProgress);
                super.onProgressChanged(view, newProgress);
                // All three conditions must hold: full progress, not yet sent, and a non-empty
                // imageId; for imageId "42" the page receives "/journalism?42?ss".
                if (newProgress == 100 && !isFinish && !TextUtils.isEmpty(imageId) && null != mWebView) {
                    isFinish = true;
                    JSManager.reloadJs(mWebView, "setImgId", "/journalism?" + imageId + "?ss");
                }
            }

        });
        //为WebView设置一个WebViewClient，这个不调用系统默认的浏览器
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Only the first history update clears history, so the entries left before the
                // review page are dropped while later in-page navigation can still go back.
                if (needClearHistory) {
                    view.clearHistory();//清除掉在web线程中的历史记录
                    needClearHistory = false;
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The page itself is left as is; only the failure overlay becomes visible.
                mLinearLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//证书有误时停止加载

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false for a null URL lets the WebView handle it itself.
                if (url == null) return false;
                try {
                    // These prefixes are handed to other apps with ACTION_VIEW; "baidu" has no
                    // "://", so it matches any URL starting with those letters.
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://") //支付宝
                            || url.startsWith("mailto:") //邮件
                            || url.startsWith("tel:")//电话
                            || url.startsWith("dianping://")//大众点评
                            || url.startsWith("tbopen://")//淘宝
                            || url.startsWith("openapp.jdmobile://")//京东
                            || url.startsWith("tmast://")
                            || url.startsWith("baidu")) {//百度
                        //跳转到对应的客户端
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return true;//没有安装该app时，返回true，表示拦截自定义链接，但不跳转，避免弹出上面的错误页面
                }

                // A link counts as internal only when its host equals the review page host,
                // ignoring case; a URL with no host counts as external.
                Uri uri = Uri.parse(url);
                // With a null mPageHost every link stays inside the WebView.
                if (mPageHost != null && !mPageHost.equalsIgnoreCase(uri.getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        // A failed external open is only logged; true is still returned, so the
                        // WebView does not load the link either.
                        LogUtils.e("open url failed", url);
                    }
                    return true;
                }
                // 如果是跳转H5则用webview打开
                mWebView.loadUrl(url);
                //返回true，表示已自行处理
                return true;
            }
        };
        mWebView.setWebViewClient(webViewClient);//设置WebViewClient
    }

    /**
     * 做跟H5相互调用的监听接口
     */
    private void handleTalk() {

        // The handler receives this activity; the name "android" must match the one removed in
        // onDestroy.
        mWebView.addJavascriptInterface(new JSHandler(this), "android");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_oline_web;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        reviewId = intent.getStringExtra("intent_tag_reviewid");
        T=intent.getStringExtra("T");
        // The path arrives later through setPath; reviewId and T are already set by then, so the
        // URL can include them.
        mPresenter.getH5Path("kfgj_h5_page4_zxfc");

        AndroidBug5497Workaround.assistActivity(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // setMargins takes pixels, so the top gap is 60 px whatever the screen density, and it is
        // applied only when a notch is detected.
        params.setMargins(0, 60, 0, 0);
        mWebView = findViewById(R.id.wb_knowledge_load);
        if (hasNotchScreen(this)) {
            mWebView.setLayoutParams(params);
        }
        mLinearLayout = findViewById(R.id.include_knowledge_failed);
        // The reload text sits inside the included failure layout, so it is looked up there rather
        // than in the activity.
        mTextViewReload = mLinearLayout.findViewById(R.id.tv_webviewfailed_reload);

        mTextViewReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mWebView) {
                    mLinearLayout.setVisibility(View.GONE);
                    mWebView.reload();
                }
            }
        });

        // Granting changes nothing; refusing only shows a toast saying images cannot be uploaded,
        // and the page still loads.
        PermissionUtils.requestPermissions(mContext, new PermissionUtils.PermissinCallBack() {
            @Override
            public void acceptPermission() {
            }

            @Override
            public void refusePermission() {
                ToastUtils.toast(mContext, "不开启权限将不能进行上传图片！");
            }

        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    public static boolean isXiaomi() {
        // Exact, case-sensitive comparison with the manufacturer string.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * Calls SystemProperties.getInt(key, 0) by reflection on Xiaomi devices only; other makers and
     * any caught reflection failure give 0.
     */
    public static int getInt(String key, Activity context) {
        int result = 0;
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = context.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("unchecked")
                Class[] typeArgs = new Class[2];
                typeArgs[0] = String.class;
                typeArgs[1] = int.class;
                @SuppressWarnings("unchecked")
                Method get = SystemProperties.getMethod("getInt", typeArgs);
                //参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = new String(key);
                valueArgs[1] = new Integer(0);
                // The class object is passed as the receiver because the target method is static.
                result = (Integer) get.invoke(SystemProperties, valueArgs);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 是否为刘海屏
     */

    public static boolean hasNotchScreen(Activity context) {
        // Checks run in order and stop at the first true; the MIUI property must equal exactly 1
        // to count.
        return getInt("ro.miui.notch", context) == 1 || hasNotchAtHuawei(context) || hasNotchAtOPPO(context) || hasNotchAtVivo(context);
    }

    /**
     * 判断Vivo是否有刘海屏。
     *
     * @param context 上下文
     * @return 是否刘海屏
     */

    public static boolean hasNotchAtVivo(Context context) {

        // Exceptions are logged by the inner catches and end at the final return false; the outer
        // catch turns any other Throwable into false.
        try {
            try {
                ClassLoader classLoader = context.getClassLoader();
                Class ftFeature = classLoader.loadClass("android.util.FtFeature");
                Method method = ftFeature.getMethod("isFeatureSupport", int.class);
                //FtFeature.isFeatureSupport(VIVO_NOTCH) 为true 即是刘海屏
                boolean isFullScreen = (boolean) method.invoke(ftFeature, VIVO_NOTCH);
                return isFullScreen;
            } catch (ClassNotFoundException e) {
                LogUtils.e("hasNotchAtVivo ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                LogUtils.e("hasNotchAtVivo NoSuchMethodException");
            } catch (Exception e) {
                LogUtils.e("hasNotchAtVivo Exception");
            }
        } catch (Throwable t) {
            return false;
        }
        return false;
    }

    public static final int VIVO_FILLET = 0x00000008;   // 是否有圆角
    public static final int VIVO_NOTCH = 0x00000020;   // 是否有刘海

    /**
     * 判断Oppo是否有刘海屏。
     *
     * @param context 上下文
     * @return 是否刘海屏
     */

    public static boolean hasNotchAtOPPO(Context context) {
        // Queries a system feature through the package manager, so no reflection is involved.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 检查华为是否有刘海屏。
     *
     * @param context 上下文
     * @return 是否有刘海屏
     */

    public static boolean hasNotchAtHuawei(Context context) {

        boolean ret = false;
        // Every Throwable from loading or calling the vendor class is swallowed, so any failure
        // reports no notch.
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {

        }
        return ret;
    }

    /**
     * These view callbacks are left empty; this screen reacts only to setPath and setUploadImgs.
     */
    @Override
    public void setReviewTime(String serverTime) {

    }

    @Override
    public void setReviewStage(ReviewStageBean bean) {

    }

    @Override
    public void setReviewTimeList(ArrayList<ReviewTimeBean.ReviewTimeItem> timeBeans) {

    }

    @Override
    public void setReviewCheckList(ArrayList<ReviewCheckList.ReviewCheckItem> checkBeans) {

    }

    @Override
    public void addReviewTimeSuccess() {

    }

    @Override
    public void deleteReviewTimeSuccess() {

    }

    @Override
    public void getFxResult(FxResult result) {

    }

    @Override
    public void notifyApply() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public OnlineReviewPresenter initPresenter() {
        // Kept in a field as well, because initView and the photo upload call the presenter
        // directly.
        mPresenter = new OnlineReviewPresenter(this);
        return mPresenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; only request code 15 with non-null data is handled here.
        if (resultCode == -1 && requestCode == 15 && data != null) {
            // The old list is emptied before the field points to the new result.
            if (photos != null && photos.size() != 0) {
                photos.clear();
            }
            photos =
                    data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (photos != null && photos.size() != 0) {
                LogUtils.e("photos大小：" + photos.size());
                // The worker gets its own copy, so later changes to photos do not affect the
                // running upload.
                final ArrayList<String> selected = new ArrayList<>(photos);
                ThreadManager.getThreadPollProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<File> files = new ArrayList<>();
                        for (String filePath : selected) {
                            // Each photo is compressed and only outputs that exist on disk are
                            // kept; three picks with one missing output upload two files.
                            String path = BitmapUtil.sampleCompress(filePath);
                            File file = new File(path);
                            if (file.exists()) {
                                files.add(file);
                            }
                        }
                        //在主线程进行网络请求
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // files is never null here, so only an empty list leads to the
                                // "choose again" toast.
                                if (files != null && files.size() != 0) {
                                    mPresenter.uploadAskQuestionImgs(files);
                                } else {
                                    ToastUtils.toast(OlineWebView.this,"文件有误，请重新选择！");
                                }

                            }
                        });
                    }
                });

            } else {
                // An accepted result with no selected photos is only logged; nothing is uploaded.
                LogUtils.e("选择的图片为空！");
            }

        }
    }

}
