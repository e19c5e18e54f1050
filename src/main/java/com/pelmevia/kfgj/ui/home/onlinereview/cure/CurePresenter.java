/*
 * Sends the two waiting-room requests for ICureView and turns their replies into view callbacks.
 * Each request goes through addDisposable with its own BaseDisPosableObserver. getCurePerson
 * delivers a patient list, or null when there is none, to setCurePerson. setCureState reports a
 * successful join or leave through setCureStateSuccess with the same state string it sent. A
 * failure in either request is shown as a toast of the server message.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.cure;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.CurePersonBean;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.ToastUtils;

/**
 * 候诊室
 */
public class CurePresenter extends BasePresenterImpl<ICureView> {
    public CurePresenter(ICureView view) {
        super(view);
    }

    public void getCurePerson(String reviewId){
        addDisposable(HomeApi.getInstance().getCurePerson(reviewId),new BaseDisPosableObserver<BaseResponse<CurePersonBean>>(mContext,false){

            @Override
            public void onFailed(int failedCode, String failedMessage) {
                ToastUtils.toast(mContext,failedMessage);
            }

            @Override
            public void onSuccess(BaseResponse<CurePersonBean> response) {
                // A null response, model, data list or an empty data list all count as "no
                // patients". The user sees a toast, and setCurePerson(null) clears the grid. So a
                // refresh of an emptied room does not keep showing the old patients.
                if(response!=null&&response.model!=null&&response.model.data!=null&&response.model.data.size()!=0){
                    mView.setCurePerson(response.model.data);
                }else{
                    ToastUtils.toast(mContext,"候诊室中暂无患者！");
                    mView.setCurePerson(null);
                }
            }

        });
    }


    public void setCureState(String reviewId,String state) {
        // The observer's second argument is true only for the join ("1") and false for the leave
        // ("2").
        addDisposable(HomeApi.getInstance().setWaitingState(reviewId, state), new BaseDisPosableObserver<Object>(mContext,state.equals("1")) {

            @Override
            public void onFailed(int failedCode, String failedMessage) {
                ToastUtils.toast(mContext, failedMessage);
            }

            @Override
            public void onSuccess(Object o) {
                // The leave request is sent from onDestroy, so the reply can arrive after the
                // screen is gone. The null check skips the callback if mView is null by then.
                if(mView!=null) {
                    mView.setCureStateSuccess(state);
                }
            }
        });
    }
}
