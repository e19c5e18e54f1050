/*
 * Wraps the AskService calls used by the ask (提问) screens behind a lazily created singleton.
 * Callers go through getInstance, which also reassigns the shared static AskService from
 * RetrofitServiceManager.createJsonService, and then call one method that builds a JSON body or
 * file parts and returns the service's Observable unchanged.
 */
package com.pelmevia.kfgj.server.api;

import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.H5PathBean;
import com.pelmevia.kfgj.bean.UplodImgResult;
import com.pelmevia.kfgj.server.RetrofitServiceManager;
import com.pelmevia.kfgj.server.service.AskService;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 提问
public class AskApi {
    private static AskService mJsonService;
    private static AskApi instance;

    private AskApi() {
    }

    public static AskApi getInstance() {
        // The lock is taken on LoginApi's class object, not AskApi's, and covers only the null
        // check and construction.
        synchronized (LoginApi.class) {
            if (instance == null) {
                instance = new AskApi();
            }
        }
        // Runs outside the lock on every call, so mJsonService is replaced each time, not only on
        // first creation.
        initJsonService();
        return instance;
    }

    private static void initJsonService() {
        mJsonService = RetrofitServiceManager.createJsonService(AskService.class);
    }


    /*
     * 根据key获取H5页面地址
     * */
    public Observable<H5PathBean> getH5Path(String type) {
        HashMap paramsMap = new HashMap<>();
        paramsMap.put("key", type);
        return mJsonService.getH5Path(RetrofitServiceManager.makeRequstBody(paramsMap));
    }

    /*
    * 咨询提问上传对应问题的图片
    * */
    public Observable<BaseResponse<ArrayList<String>>> uploadAskQuestionImgs(List<File> files){
        return mJsonService.uploadAskImgs(RetrofitServiceManager.createFilesBodyList(files));
    }

    /*
    * 上传复查图片
    * */
    public Observable<UplodImgResult> uploadZxfcImgs(List<File> files){
        return mJsonService.uploadZxfcImgs(RetrofitServiceManager.createFilesBodyList(files));
    }
}
