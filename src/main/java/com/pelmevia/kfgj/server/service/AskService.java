/*
 * Declares the Retrofit POST endpoints used for consultation: a lookup of a web view route by key
 * and two multipart image uploads, each returning an RxJava 2 Observable.
 */
package com.pelmevia.kfgj.server.service;

import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.H5PathBean;
import com.pelmevia.kfgj.bean.UplodImgResult;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * Both uploads take the same PartMap shape, one part per map entry, but reply differently:
 * uploadAskImgs yields a BaseResponse wrapping a list of strings, while uploadZxfcImgs maps the
 * reply onto UplodImgResult.
 */
public interface AskService {
    //获取webview的跳转路由
    @POST("api/kfgj/h5/getPathByKey")
    Observable<H5PathBean> getH5Path(@Body RequestBody requestBody);


    /**
     * 咨询分诊上传图片
     * @param params
     * @return
     */
    @Multipart
    @POST("api/kfgj/consult/saveImages")
    Observable<BaseResponse<ArrayList<String>>> uploadAskImgs(
            @PartMap Map<String, RequestBody> params);

    /**
     * 复诊上传图片接口
     */
    @Multipart
    @POST("api/kfgj/reviewData/addImages")
    Observable<UplodImgResult> uploadZxfcImgs(@PartMap Map<String, RequestBody> params);
}
