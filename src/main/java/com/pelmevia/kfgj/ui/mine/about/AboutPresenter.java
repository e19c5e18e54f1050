/*
 * Requests force-update version data for an app code through MineApi and delivers a non-null
 * result to the view. The subscription is registered with addDisposable. An empty result or a
 * failed request turns into a toast, and the view gets no call.
 */
package com.pelmevia.kfgj.ui.mine.about;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.ForceUpdateVersion;
import com.pelmevia.kfgj.server.api.MineApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.ToastUtils;

/**
 * @Dec 关于更新接口
 */
public class AboutPresenter extends BasePresenterImpl<IAboutView> {

    public AboutPresenter(IAboutView mView) {
        super(mView);
    }
    /**
     * @dec 获取强制更新
     * @param appCode
     */
    public void getForceUpdateVersion(String appCode) {
        addDisposable(MineApi.getInstance().getForceUpdateVersion(appCode), new BaseDisPosableObserver<ForceUpdateVersion>(mContext) {
            @Override
            public void onSuccess(ForceUpdateVersion model) {
                // A null model never reaches the view, and the user sees a no-data toast instead.
                if(model != null){
                    mView.getForceUpdateVersion(model);
                }else{
                    ToastUtils.toast(mContext, "暂无数据！");
                }
            }

            @Override
            public void onFailed(int errorNumber, String errorMsg) {
                // On failure the server message is toasted as it is, and the view receives no
                // callback.
                ToastUtils.toast(mContext, errorMsg);
            }
        });


    }

}
