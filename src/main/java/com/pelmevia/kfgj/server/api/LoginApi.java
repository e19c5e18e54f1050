/*
 * Wraps the login and registration requests of LoginService behind a singleton. Two services are
 * kept. The JSON-style mJsonService is rebuilt by every getInstance call and serves the methods
 * that send a makeRequstBody body. The SMS-code, password and SMS login methods rebuild
 * mFormService right before use and pass their raw map. The ID-card upload sends one form-text
 * part plus a file map, and returns null when there is no file to send.
 */
package com.pelmevia.kfgj.server.api;

import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.IdCardBean;
import com.pelmevia.kfgj.bean.IdCardORc;
import com.pelmevia.kfgj.bean.LoginBean;
import com.pelmevia.kfgj.server.RetrofitServiceManager;
import com.pelmevia.kfgj.server.service.LoginService;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class LoginApi {
    private LoginApi() {
    }

    private static LoginApi instance;
    private static LoginService mJsonService;
    private static LoginService mFormService;

    private static void initFormService() {
        mFormService = RetrofitServiceManager.createFormService(LoginService.class);
    }

    private static void initJsonService() {
        mJsonService = RetrofitServiceManager.createJsonService(LoginService.class);
    }

    /**
     * Creation is locked. The JSON service is rebuilt on every call outside the lock, so it is set
     * before any instance method is reachable.
     */
    public static LoginApi getInstance() {
        synchronized (LoginApi.class) {
            if (instance == null) {
                instance = new LoginApi();
            }
        }
        initJsonService();
        return instance;
    }


    //获取登录验证码
    public Observable<Object> getLoginSmsCode(String phone) {
        // The form service is rebuilt on each call because getInstance sets up only the JSON
        // service. The map itself is passed rather than a request body.
        initFormService();
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNum", phone);
        return mFormService.getLoginSmsCode(params);
    }

    //密码登录
    public Observable<BaseResponse<LoginBean>> accountLogin(String phone, String code) {
        initFormService();
        HashMap<String, String> params = new HashMap<>();
        params.put("loginAccount", phone);
        params.put("loginPassword", code);
        return mFormService.accountLogin(params);
    }

    //注册
    public Observable<Object> register(String dotNum, String code, String name, String yzm, String idCard, String userId) {
        // The argument names differ from the keys sent: dotNum goes as phone, code as passwd, yzm
        // as validCode, idCard as pIdNo and userId as dotPatientId.
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", dotNum);
        params.put("passwd", code);
        params.put("pName", name);
        params.put("validCode", yzm);
        params.put("pIdNo", idCard);
        params.put("dotPatientId", userId);
        return mJsonService.register(RetrofitServiceManager.makeRequstBody(params));
    }


    //获取验证码
    public Observable<Object> getSmsCode(String dotNum) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNum", dotNum);
        // Uses the same phoneNum key as getLoginSmsCode, but through the JSON service with a
        // request body.
        return mJsonService.getSmsCode(RetrofitServiceManager.makeRequstBody(params));
    }

    //验证码注册登录
    public Observable<BaseResponse<LoginBean>> smsCodeLogin(String phone, String code) {
        initFormService();
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNum", phone);
        params.put("validCode", code);
        return mFormService.smsCodeLogin(params);
    }

    //获取用户信息
    public Observable<BaseResponse<IdCardBean>> getInfoByIdcard(String idCard) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pIdNo", idCard);
        return mJsonService.getInfoByIdNo(RetrofitServiceManager.makeRequstBody(params));
    }
    //ocr
    public Observable<BaseResponse<IdCardORc>> uploadIDCardImg(String formText,String fileName, File file) {
        Map<String, RequestBody> params = new HashMap<>();
        // A null or zero-length file leads to a null return and no request, so callers must check
        // before subscribing.
        if (file == null || file.length() <= 0) {
        } else {
            // The map key is built by parseMapKey from ocrFile and fileName, and the file body by
            // parseRequestBody. formText goes as a separate form-text part.
            params.put(RetrofitServiceManager.parseMapKey("ocrFile", fileName), RetrofitServiceManager.parseRequestBody(file));
            return mJsonService.uploadIDcardImg(RetrofitServiceManager.makeFormText(formText),params);
        }
        return null;
    }
}
