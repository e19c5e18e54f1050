/*
 * Fetches the latest app version from HomeApi, running the request on an io scheduler and handling
 * the reply on the Android main thread. Only a reply with code "00000" and a non-null model
 * reaches the listener. Other codes toast the server's msg, and a network error toasts a fixed
 * message, so callers get no callback on failure.
 */
package com.pelmevia.kfgj.updateapk;

import android.content.Context;

import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.DownloadApkBean;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class UpdateApkUtils {
    public static void getAppLaterVersion(final Context context, final AppLaterVersionListener listener) {

        CompositeDisposable compositeDisposable = new CompositeDisposable();
        DisposableObserver<BaseResponse<DownloadApkBean>> observer = new DisposableObserver<BaseResponse<DownloadApkBean>>() {
            @Override
            public void onNext(BaseResponse<DownloadApkBean> baseResponse) {
                if(baseResponse!=null){
                    // A success code with a null model is dropped with no toast and no callback.
                    if(baseResponse.code.equals("00000")){
                        if(baseResponse.model!=null){
                            listener.getAppLaterVersionSuccess(baseResponse.model);
                        }
                    }else {
                        ToastUtils.toast(context,baseResponse.msg);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.toast(context,"网络异常，请检查网络！");
            }

            @Override
            public void onComplete() {

            }
        };

        // Subscribing here starts the request at once, and the method returns without waiting for
        // the reply.
        compositeDisposable.add(
                HomeApi.getInstance().getAppLaterVersion()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(observer));
    }


    /**
     * 成功回调 接口
     */
    public interface AppLaterVersionListener {
        void getAppLaterVersionSuccess(DownloadApkBean apkBean);
    }

}
