/*
 * Presenter that submits the user's agreement choice through HomeApi.insertAgreeInfo; both
 * callbacks are empty, so the view never hears the outcome.
 */
package com.pelmevia.kfgj.ui.agreement;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;

public class AgreementP extends BasePresenterImpl<IAgreementView> {

    public AgreementP(IAgreementView view) {
        super(view);

    }
    public void insertAgreeInfo(String selectInfo){
        addDisposable(HomeApi.getInstance().insertAgreeInfo(selectInfo),new BaseDisPosableObserver<Object>(mContext){

            @Override
            public void onSuccess(Object obj) {

            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }
}
