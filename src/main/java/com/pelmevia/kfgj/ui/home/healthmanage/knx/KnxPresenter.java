/*
 * Presenter for the ECG list screen. Each method starts one HomeApi request through addDisposable
 * and shows the server message as a toast on failure. getKnxInfo and getKnxList pass their
 * responses to the view. createKnxEcgRecord does nothing visible on success.
 */
package com.pelmevia.kfgj.ui.home.healthmanage.knx;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.KnxInfo;
import com.pelmevia.kfgj.bean.KnxListBean;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.ToastUtils;

public class KnxPresenter extends BasePresenterImpl<IKnxView> {
    public KnxPresenter(IKnxView binder) {
        super(binder);
    }

    /**
     * 创建心电图数据
     * */
    public void createKnxEcgRecord(String appEcgId,String ecgid) {
        // Sends the app-side id together with the id the SDK returned for one upload. The list
        // shows the new record only when getKnxList runs again, for example on the next onResume.
        addDisposable(HomeApi.getInstance().createKnxEcgRecord(appEcgId,ecgid), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext,msg);
            }

            @Override
            public void onSuccess(Object response) {

            }
        });

    }
    /**
     * 获取配置信息
     * */
    public void getKnxInfo() {
        addDisposable(HomeApi.getInstance().getKnxInfo(), new BaseDisPosableObserver<KnxInfo>(mContext) {
            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext,msg);
            }

            @Override
            public void onSuccess(KnxInfo response) {
                mView.getKnxInfo(response);
            }
        });

    }

    /**
     * 获取心电图列表
     * */
    public void getKnxList() {
        addDisposable(HomeApi.getInstance().getKnxList(), new BaseDisPosableObserver<KnxListBean>(mContext) {
            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext,msg);
            }

            @Override
            public void onSuccess(KnxListBean response) {
              mView.getKnxList(response);
            }
        });

    }
}
