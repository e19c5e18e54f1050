/*
 * Declares the Retrofit endpoints for sign-in, registration, SMS codes and ID-card recognition,
 * each a POST returning an RxJava 2 Observable.
 */
package com.pelmevia.kfgj.server.service;

import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.IdCardBean;
import com.pelmevia.kfgj.bean.IdCardORc;
import com.pelmevia.kfgj.bean.LoginBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * The two login calls and getLoginSmsCode send form-encoded fields built from their map, and
 * Retrofit throws IllegalArgumentException on a null key or value there; register and getSmsCode
 * take a ready RequestBody. getSmsCode's path starts with a slash, so it resolves from the host
 * root and drops any path segment of the base URL, unlike the relative paths beside it.
 */
public interface LoginService {
    //短信密码登录
    @FormUrlEncoded
    @POST("api/uaa/user/login/byValidCode")
    Observable<BaseResponse<LoginBean>> smsCodeLogin(@FieldMap Map<String, String> params);
    //账号密码登录
    @FormUrlEncoded
    @POST("api/uaa/user/login/byPassword")
    Observable<BaseResponse<LoginBean>> accountLogin(@FieldMap Map<String, String> params);

    //身份证信息识别返回
    @Multipart
    @POST("api/kfgj/patient/ocrRead")
    Observable<BaseResponse<IdCardORc>> uploadIDcardImg(@Part("ocrType") RequestBody ocrType,
                                                        @PartMap Map<String, RequestBody> params);
    //注册
    @POST("api/kfgj/patient/sigin")
    Observable<Object> register(@Body RequestBody requestBody);

    //获取短信验证码
    @POST("/api/kfgj/patient/getSiginValidCode")
    Observable<Object> getSmsCode(@Body RequestBody requestBody);

    //获取登录验证码
    @FormUrlEncoded
    @POST("api/uaa/user/login/getPhoneMsgValidCode")
    Observable<Object> getLoginSmsCode(@FieldMap Map<String, String> params);

    //根据身份证查询个人信息
    @POST("api/kfgj/patient/getPatientBypIdNo")
    Observable<BaseResponse<IdCardBean>> getInfoByIdNo(@Body RequestBody requestBody);
}
