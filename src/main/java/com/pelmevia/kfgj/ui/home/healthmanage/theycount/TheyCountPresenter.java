/*
 * Presenter for the step screen. Each method starts one HomeApi request through addDisposable,
 * shows the server message as a toast on failure, and passes results to the view. Saving a target
 * sends the submitted text back to the view rather than a server value. Reading the target passes
 * the whole response for the view to parse, and the history call passes only the list of series.
 */
package com.pelmevia.kfgj.ui.home.healthmanage.theycount;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.ToastUtils;

public class TheyCountPresenter  extends BasePresenterImpl<ITheyCountView> {
    public TheyCountPresenter(ITheyCountView binder) {
        super(binder);
    }

    /**
     * On success a confirmation toast is shown and the view gets the same text that was submitted.
     */
    public void addOrUpdateTargetNumber(String number) {
        addDisposable(HomeApi.getInstance().addOrUpdateTargetNumber(number), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }

            @Override
            public void onSuccess(Object response) {
                ToastUtils.toast(mContext, "设置成功");
                mView.setTargetNumber(number);
            }
        });

    }
    public void getTargetNumber() {
        addDisposable(HomeApi.getInstance().getTargetNumber(), new BaseDisPosableObserver<BaseResponse>(mContext) {
            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The view gets the response unchanged, including a null model when no target is
                // stored.
                mView.getTargetNumber(response);
            }
        });

    }

    /**
     * 获取历史数据
     */
    public void getHealthMap(String dateFirst, String datetwo) {
        addDisposable(HomeApi.getInstance().getHealthMap(dateFirst, datetwo), new BaseDisPosableObserver<BaseResponse<HealthManageMapBean>>(mContext) {
            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }

            @Override
            public void onSuccess(BaseResponse<HealthManageMapBean> response) {
                // If any level of the response is missing, the call ends quietly without a toast
                // and setMapData is never called.
                if (response == null || response.model == null || response.model.data == null) {
                    return;
                }
                mView.setMapData(response.model.data);

            }
        });

    }

}
