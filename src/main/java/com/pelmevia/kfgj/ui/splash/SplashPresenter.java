/*
 * Runs the splash screen's server requests and passes their results back through ISplashView. Each
 * method hands an API observable and a BaseDisPosableObserver to addDisposable from the base
 * presenter. onSuccess forwards data to mView, while onFailed either shows the message as a toast
 * or does nothing. The requests are independent and their replies may arrive in any order.
 */
package com.pelmevia.kfgj.ui.splash;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.AgreeId;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.api.RemindApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.ToastUtils;

/**
 * 启动页面
 */
public class SplashPresenter extends BasePresenterImpl<ISplashView> {


    public SplashPresenter(ISplashView v) {
        super(v);
    }



    /**
     * Failures are silent; success only signals onAddBsSuccess, without passing on the server's
     * reply.
     */
    public void addBs(String type, String value) {
        addDisposable(RemindApi.getInstance().addBs(type, value), new BaseDisPosableObserver<Object>(mContext) {

            @Override
            public void onFailed(int code, String msg) {

            }

            @Override
            public void onSuccess(Object o) {
                   mView.onAddBsSuccess();
            }
        });
    }

    public void getbS(String hmStatus, String type) {
        addDisposable(HomeApi.getInstance().getHealthMap(hmStatus, type), new BaseDisPosableObserver<BaseResponse<HealthManageMapBean>>(mContext) {

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);

            }

            @Override
            public void onSuccess(BaseResponse<HealthManageMapBean> response) {

                // The list is forwarded only when the response, its model and its data are all
                // non-null; otherwise the view gets no callback.
                if(response != null && response.model != null && response.model.data != null){
                    mView.getTargetNumber(response.model.data);
                }

            }
        });
}

    public void getgainInitializeStept() {
        addDisposable(HomeApi.getInstance().getgainInitializeStept(), new BaseDisPosableObserver<BaseResponse>(mContext) {
            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Passes the whole response, a null model included, because the view treats a
                // missing model as no baseline yet.
                mView.getgainInitializeStept(response);
            }
        });
    }
    public void setgainInitializeStept(String step) {
        // Uploads the given step count as the server-side baseline; success needs no view update.
        addDisposable(HomeApi.getInstance().addInitializeStept(step), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }

            @Override
            public void onSuccess(Object o) {

            }
        });
    }
    public void  getAgreeId(String code,String client){
        addDisposable(HomeApi.getInstance().getAgreeId(code, client), new BaseDisPosableObserver<AgreeId>(mContext) {
            @Override
            public void onFailed(int code, String msg) {

            }

            @Override
            public void onSuccess(AgreeId agreeId) {
                if (agreeId != null && agreeId.getModel() != null) {
                    // A reply without a model leaves the previously stored agreement ID unchanged,
                    // and failures are ignored.
                    WorkPreference.INSTANCE.setYinsiID(agreeId.getModel().getAgreementId());
                }

            }
        });

    }


}
