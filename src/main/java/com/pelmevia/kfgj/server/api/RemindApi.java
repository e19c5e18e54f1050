/*
 * Wraps the RemindService endpoints for step records and reminder messages behind a singleton.
 * Each method packs its arguments into a map, passes it through makeRequstBody and returns the
 * unsubscribed Observable. getInstance rebuilds the shared service on each call, so it must run
 * before any method uses mJsonService.
 */
package com.pelmevia.kfgj.server.api;

import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.RemindBean;
import com.pelmevia.kfgj.server.RetrofitServiceManager;
import com.pelmevia.kfgj.server.service.RemindService;

import io.reactivex.Observable;

import java.util.HashMap;

public class RemindApi {

    /**
     * Static, so every caller shares one service, which is replaced on each getInstance call.
     */
    private static RemindService mJsonService;
    private static RemindApi instance;

    private RemindApi() {

    }

    /**
     * Only instance creation is locked; the service rebuild after it runs unlocked every time.
     */
    public static RemindApi getInstance() {
        synchronized (RemindApi.class) {
            if (instance == null) {
                instance = new RemindApi();
            }
        }
        initJsonService();
        return instance;
    }


    private static void initJsonService() {
        mJsonService = RetrofitServiceManager.createJsonService(RemindService.class);
    }

    /**
     * stepSum is sent under step_num next to the date string, both passed as given with no format
     * check.
     */
    public Observable<Object> addBs(String date, String stepSum) {
        HashMap map = new HashMap();
        map.put("date", date);
        map.put("step_num", stepSum);
        return mJsonService.addBs(RetrofitServiceManager.makeRequstBody(map));
    }

    /**
     * deleteMessage, getRemindList and setMessageRead all send the same single id field and differ
     * only in the service call.
     */
    public Observable<Object> deleteMessage(String id) {
        HashMap params = new HashMap();
        params.put("id", id);
        return mJsonService.deleteMessage(RetrofitServiceManager.makeRequstBody(params));
    }

    public Observable<BaseResponse<RemindBean>> getRemindList(String id) {
        HashMap params = new HashMap();
        params.put("id", id);
        return mJsonService.getRemindList(RetrofitServiceManager.makeRequstBody(params));
    }

    public Observable<Object> setMessageRead(String id) {
        HashMap params = new HashMap();
        params.put("id", id);
        return mJsonService.setMessageRead(RetrofitServiceManager.makeRequstBody(params));
    }
}
