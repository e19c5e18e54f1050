/*
 * Declares the Retrofit endpoints for the user's own profile, case history, avatar upload,
 * password change, logout, feedback and version lookup, each a POST returning an RxJava 2
 * Observable.
 */
package com.pelmevia.kfgj.server.service;

import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.CaseHistoryBean;
import com.pelmevia.kfgj.bean.CaseHistoryListBean;
import com.pelmevia.kfgj.bean.ForceUpdateVersion;
import com.pelmevia.kfgj.bean.HeaderBean;
import com.pelmevia.kfgj.bean.HealthDataHomeBean;
import com.pelmevia.kfgj.bean.UserInfo;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * Body styles differ per method: getEditPwdSmsCode and editPwd send form-encoded fields from their
 * map, uploadFile sends one multipart part per map entry, the edit, version and feedback calls
 * take a ready RequestBody, and the no-argument calls post an empty body. editUserInfo and
 * editFirstUserInfo accept the same argument type but hit different paths, so picking one decides
 * which server update runs.
 */
public interface MineService {
    //获取用户个人信息
    @POST("api/kfgj/patient/getUserInfo")
    Observable<BaseResponse<UserInfo>> getUserInfo();

    //获取用户病例历史
    @POST("api/kfgj/patient/getMedicalRecord")
    Observable<BaseResponse<CaseHistoryBean>> getCaseHistory();

    //获取多条病例历史
    @POST("api/kfgj/patient/getUserDischargeCaseList")
    Observable<CaseHistoryListBean> getCaseHistoryList();

    //编辑用户个人信息
    @POST("api/kfgj/patient/updateUserInfo")
    Observable<Object> editUserInfo(@Body RequestBody requestBody);

    //编辑用户个人信息
    @POST("api/kfgj/patient/updateUserBaseInfo")
    Observable<Object> editFirstUserInfo(@Body RequestBody requestBody);

    //修改用户头像图片
    @Multipart
    @POST("api/kfgj/patient/updatePortrait")
    Observable<BaseResponse<HeaderBean>> uploadFile(
            @PartMap Map<String, RequestBody> params);

    //退出登录
    @POST("api/uaa/user/loginOut")
    Observable<Object> loginOut();

    //获取修改密码验证码
    @FormUrlEncoded
    @POST("api/uaa/user/getUpdateValidCode")
    Observable<Object> getEditPwdSmsCode(@FieldMap Map<String, String> params);

    //修改密码
    @FormUrlEncoded
    @POST("api/uaa/user/setNewPassword")
    Observable<Object> editPwd(@FieldMap Map<String, String> params);

    // 查询当前最新版本
    @POST("api/feedback/version/getHistoryVersion")
    Observable<ForceUpdateVersion> getForceUpdateVersion(@Body RequestBody requestBody);

    //意见反馈
    @POST("api/feedback/feedback/addFeedback")
    Observable<Object> feedBack(@Body RequestBody requestBody);

    //获取当前日期的监测数据
    @POST("api/kfgj/recovery/getHealthDataByDate")
    Observable<HealthDataHomeBean> getHealthDataByDate();
}
