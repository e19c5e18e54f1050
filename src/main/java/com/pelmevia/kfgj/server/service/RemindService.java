/*
 * Declares Retrofit POST endpoints for uploading step counts and for listing, marking read and
 * deleting reminder messages.
 */
package com.pelmevia.kfgj.server.service;

import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.RemindBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Only getRemindList yields a typed BaseResponse<RemindBean>; the other three return
 * Observable<Object>, so callers see success only as completion without error.
 */
public interface RemindService {

    //上传病人的监测步数到服务器
    @POST("api/kfgj/recovery/updateStepNum")
    Observable<Object> addBs(@Body RequestBody requestBody);

    //设置已读状态
    @POST("api/kfgj/remind/setRemindRead")
    Observable<Object> setMessageRead(@Body RequestBody requestBody);

    //设置删除状态
    @POST("api/kfgj/remind/deleteRemind")
    Observable<Object> deleteMessage(@Body RequestBody requestBody);

    //获取消息提醒
    @POST("api/kfgj/remind/getRemindList")
    Observable<BaseResponse<RemindBean>> getRemindList(@Body RequestBody requestBody);
}
