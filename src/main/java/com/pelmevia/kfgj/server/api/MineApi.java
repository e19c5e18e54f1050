/*
 * Wraps the MineService endpoints for account and profile operations behind a singleton: each
 * method builds a parameter map, turns it into a request body or form map, and returns the
 * service's Observable without subscribing to it. getInstance rebuilds the JSON-backed service on
 * every call. The form-backed service is built only inside the two password methods. So
 * mJsonService is set only once getInstance has run, and instance methods must be reached through
 * it.
 */
package com.pelmevia.kfgj.server.api;

import com.pelmevia.kfgj.base.UpdateUserBaseInfo;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.CaseHistoryBean;
import com.pelmevia.kfgj.bean.CaseHistoryListBean;
import com.pelmevia.kfgj.bean.ForceUpdateVersion;
import com.pelmevia.kfgj.bean.HeaderBean;
import com.pelmevia.kfgj.bean.HealthDataHomeBean;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.RetrofitServiceManager;
import com.pelmevia.kfgj.server.service.MineService;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class MineApi {

    /**
     * Shared by every instance method and replaced with a newly created service each time
     * getInstance is called.
     */
    private static MineService mJsonService;
    /**
     * Null until editPwd or getEditPwdSmsCode runs; each of those rebuilds it right before use.
     */
    private static MineService mFormService;
    private static MineApi instance;

    private MineApi() {

    }

    /**
     * The lock guards only creation of the single instance; initJsonService runs after the lock on
     * every call, so concurrent callers may each overwrite mJsonService.
     */
    public static MineApi getInstance() {
        synchronized (MineApi.class) {
            if (instance == null) {
                instance = new MineApi();
            }
        }
        initJsonService();
        return instance;
    }

    private static void initFormService() {
        mFormService = RetrofitServiceManager.createFormService(MineService.class);
    }

    private static void initJsonService() {
        mJsonService = RetrofitServiceManager.createJsonService(MineService.class);
    }

    /**
     * Sends only the two lists from updateUserBaseInfo, under updateKeyList and
     * medicalHistoryIdList; a null argument throws before any request is built.
     */
    public Observable<Object> editFirstUserInfo(UpdateUserBaseInfo updateUserBaseInfo) {
        HashMap map = new HashMap();
        map.put("updateKeyList", updateUserBaseInfo.getUpdateKeyList());
        map.put("medicalHistoryIdList", updateUserBaseInfo.getMedicalHistoryIdList());
        return mJsonService.editFirstUserInfo(RetrofitServiceManager.makeRequstBody(map));
    }

    public Observable<Object> editPwd(String validCode, String newPasswd) {
        // Password change goes out as form parameters through the form service, which must be
        // created here because no other path sets it.
        initFormService();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("validCode", validCode);
        params.put("newPasswd", newPasswd);
        return mFormService.editPwd(params);
    }

    /**
     * Updates one profile field per call: the field key goes out under code and its new value
     * under value.
     */
    public Observable<Object> editUserInfo(String key, String value) {
        HashMap params = new HashMap();
        params.put("code", key);
        params.put("value", value);
        return mJsonService.editUserInfo(RetrofitServiceManager.makeRequstBody(params));
    }

    public Observable<Object> feedBack(String msg) {
        HashMap map = new HashMap();
        map.put("feedback", msg);
        // Name and phone are read from WorkPreference at call time, so they reflect whichever user
        // is stored then; the phone key is spelled phoneNUm.
        map.put("userName", WorkPreference.INSTANCE.getUserName());
        map.put("phoneNUm", WorkPreference.INSTANCE.getUserPhone());
        // Fixed system name sent with every feedback entry.
        map.put("sysName", "康复管家");
        return mJsonService.feedBack(RetrofitServiceManager.makeRequstBody(map));
    }

    public Observable<BaseResponse<CaseHistoryBean>> getCaseHistory() {
        return mJsonService.getCaseHistory();
    }

    public Observable<CaseHistoryListBean> getCaseHistoryList() {
        return mJsonService.getCaseHistoryList();
    }

    public Observable<Object> getEditPwdSmsCode(String phone) {
        initFormService();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phoneNum", phone);
        return mFormService.getEditPwdSmsCode(params);
    }

    public Observable<ForceUpdateVersion> getForceUpdateVersion(String sysName) {
        HashMap map = new HashMap();
        // The sysName argument is sent under the key app_id.
        map.put("app_id", sysName);
        return mJsonService.getForceUpdateVersion(RetrofitServiceManager.makeRequstBody(map));
    }

    public Observable<HealthDataHomeBean> getHealthDataByDate() {
        return mJsonService.getHealthDataByDate();
    }


    public Observable<BaseResponse<UserInfo>> getUserInfo() {
        return mJsonService.getUserInfo();
    }

    public Observable<Object> loginOut() {
        return mJsonService.loginOut();
    }

    public Observable<BaseResponse<HeaderBean>> uploadHeader(String phoneNum, File resource) {
        Map<String, RequestBody> map = new HashMap<>();
        // Returns null rather than an Observable when resource is null or has zero length, so
        // callers must check before subscribing; otherwise the file is sent as the single part
        // keyed by parseMapKey of portraitFile and the phone number.
        if (resource != null && resource.length() > 0) {
            map.put(RetrofitServiceManager.parseMapKey("portraitFile", phoneNum), RetrofitServiceManager.parseRequestBody(resource));
            return mJsonService.uploadFile(map);
        } else {
            return null;
        }
    }


}
