/*
 * Sends feedback text through MineApi and reports the outcome as a toast, registering the request
 * through addDisposable from the base presenter.
 */
package com.pelmevia.kfgj.ui.mine.feedback;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.server.api.MineApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.ToastUtils;

public class FeedBackPresenter extends BasePresenterImpl<IFeedBackView> {
    public FeedBackPresenter(IFeedBackView mView) {
        super(mView);
    }

    public void feedBack(String content){
        addDisposable(MineApi.getInstance().feedBack(content), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int failCode, String msg) {
                ToastUtils.toast(mContext,msg);
            }

            @Override
            public void onSuccess(Object o) {
                // Finishing casts the base context to FeedBackActivity, so this presenter only
                // works when that screen created it.
                ToastUtils.toast(mContext,"意见反馈成功！");
                ((FeedBackActivity)mContext).finish();
            }
        });
    }
}
