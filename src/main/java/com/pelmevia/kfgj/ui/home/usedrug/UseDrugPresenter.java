package com.pelmevia.kfgj.ui.home.usedrug;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.UseDrugBean;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.ToastUtils;

/**
 * Today's drug plan: the list by time slot (type 1 morning, 2 noon, 3 evening), deleting a drug
 * and setting a slot's reminder time.
 */
public class UseDrugPresenter extends BasePresenterImpl<IUseDrugView> {

    public UseDrugPresenter(IUseDrugView view) {
        super(view);
    }

    @Override
    public void start() {
        // The plan is loaded when the screen opens; UseDrugActivity reloads it on restart.
        getUseDrugList();
    }

    public void getUseDrugList() {
        addDisposable(HomeApi.getInstance().getUseDrugList(), new BaseDisPosableObserver<BaseResponse<UseDrugBean>>(mContext) {
            @Override
            public void onSuccess(BaseResponse<UseDrugBean> response) {
                if (response != null && response.model != null && response.model.data != null) {
                    mView.setUseDrugSuccess(response.model.data);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }
        });
    }

    /**
     * item is the drug to delete, in the list of slot type.
     */
    public void deleteDrug(final int type, final UseDrugBean.UseDrugItem.DrugItem item) {
        addDisposable(HomeApi.getInstance().deleteDrug(item.id), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onSuccess(Object o) {
                mView.deleteDrugSuccess(type, item);
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }
        });
    }

    /**
     * time is "HH:mm".
     */
    public void setDrugTime(final String type, final String time) {
        addDisposable(HomeApi.getInstance().setDrugTime(type, time), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onSuccess(Object o) {
                mView.setUseDrugTimeSuccess(type, time);
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }
        });
    }
}
