/*
 * Bridge object whose @JavascriptInterface methods can be called from page JavaScript in a
 * WebView. They return request parameters and the status-bar dimension string, and they open or
 * close activities. The Context is cast to Activity for finish and startActivityForResult, so it
 * must be an Activity. getSystemParams returns JSON containing a SHA-256 authentication string, a
 * random id, a timestamp, the stored token and the app version.
 */
package com.pelmevia.kfgj.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.pelmevia.kfgj.bean.H5Params;
import com.pelmevia.kfgj.constant.ServerParams;
import com.pelmevia.kfgj.preference.SettingPreference;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.BaseApi;
import com.pelmevia.kfgj.ui.common.CommonWebView;
import com.pelmevia.kfgj.ui.home.onlinereview.cure.CureActivity;
import com.pelmevia.kfgj.ui.main.MainActivity;
import com.pelmevia.kfgj.utils.DataUtils;
import com.pelmevia.kfgj.utils.Encrypt;
import com.pelmevia.kfgj.utils.StatuBarUtils;
import com.pelmevia.kfgj.utils.ToolKitUtils;
import com.google.gson.Gson;

import java.util.UUID;

import me.iwf.photopicker.utils.PhotoPickerIntent;

public class JSHandler {
    /**
     * 传递给js的handler类型
     */
    private Context mContext;
    private final Gson gson = new Gson();//序列化类

    public JSHandler(Context context) {
        this.mContext = context;

    }

    @JavascriptInterface
    public String getSystemParams(){
        // Removing the hyphens from the UUID leaves 32 hex characters.
        String uuid = UUID.randomUUID().toString().trim().replaceAll("-", "");//随机数
        String timeStamp = DataUtils.getDate();
        // The hash input is the system code followed directly by the timestamp, for example "005"
        // plus the timestamp. The random UUID is not part of the hash.
        String aesParams = ServerParams.PARAMS_SYSTEMCODE + timeStamp;
        Encrypt encrypt = new Encrypt();
        String authenticationStr = encrypt.SHA256(aesParams);
        H5Params params = new H5Params();
        params.authenticationStr = authenticationStr;
        // The build number and platform code are fixed values here rather than read from the
        // package.
        params.buildNum = "16";
        params.platformCode = "2";
        params.randomUUID = uuid;
        params.systemCode = ServerParams.PARAMS_SYSTEMCODE;
        params.terminalCode = ServerParams.PARAMS_TERMINALCODE;
        params.timeStamp = timeStamp;
        params.token = WorkPreference.INSTANCE.getToken();
        params.versionNum = SettingPreference.INSTANCE.getAppVersionName();
        // Serialized with Gson, so the JSON keys are the H5Params field names.
        return gson.toJson(params);
    }

    @JavascriptInterface
    public String  getTitlePx(){
        // Returns whatever value StatuBarUtils.dimens holds at the time of the call.
        return StatuBarUtils.dimens;
    }

    /**
     * 返回上一个界面
     */
    @JavascriptInterface
    public void goBack() {
        ((Activity) mContext).finish();
    }

    /**
     * 拍摄
     */
    @JavascriptInterface
    public void uploading() {
        //防止频繁点击
        if (!ToolKitUtils.isDoubleClick()) {
            // The result comes back to the activity's onActivityResult with request code 15.
            PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
            intent.setPhotoCount(3);// 设置最多选择的照片
            intent.setShowCamera(true);    // 是否显示拍照按钮
            ((Activity) mContext).startActivityForResult(intent, 15);
        }
    }
    @JavascriptInterface
    public void goBrowser(String topic, String url){
        //跳转到普通h5
        Intent intent = new Intent(mContext, CommonWebView.class);
        // Both the URL and the title come from the page as given.
        intent.putExtra("intent_url", url);
        intent.putExtra("intent_title", topic);
        mContext.startActivity(intent);
    }

    /*
    *H5点去提问时，跳转到主界面的咨询
    */
    @JavascriptInterface
    public void goIssue(){
        //通过全局变量，判断是否跳咨询界面
        BaseApi.isToAsk=true;
        // isToAsk is set before MainActivity starts, and the isAsk extra carries the same request.
        // The calling activity then finishes.
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("isAsk","isAsk");
        mContext.startActivity(intent);
        ((Activity)mContext).finish();
    }
        //跳诊室待接诊页
    @JavascriptInterface
    public void waitingRoom(String reviewId) {
        // The reviewId from the page is passed through unchanged.
        Intent intent = new Intent(mContext, CureActivity.class);
        intent.putExtra("reviewId", reviewId);
        mContext.startActivity(intent);
    }

}
