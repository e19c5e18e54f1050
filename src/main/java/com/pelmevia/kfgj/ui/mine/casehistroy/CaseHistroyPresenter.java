/*
 * Loads case records through MineApi for an ICaseHistoryView. getCaseHistoryList sends a response
 * with a model to setCaseHistoryList and otherwise shows a no-records toast. getCaseHistory does
 * the same for a single record through setCaseHistory. Server failures show the server's message.
 */
package com.pelmevia.kfgj.ui.mine.casehistroy;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.CaseHistoryBean;
import com.pelmevia.kfgj.bean.CaseHistoryListBean;
import com.pelmevia.kfgj.server.api.MineApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.ToastUtils;

public class CaseHistroyPresenter extends BasePresenterImpl<ICaseHistoryView> {


    public CaseHistroyPresenter(ICaseHistoryView view) {
        super(view);
    }

    @Override
    public void start() {
        // No load starts here; CaseHistoryListActivity calls getCaseHistoryList from onResume
        // instead.
        super.start();
    }


    /**
     * desp:医院病历历史
     */
    private void getCaseHistory() {
        addDisposable(MineApi.getInstance().getCaseHistory(), new BaseDisPosableObserver<BaseResponse<CaseHistoryBean>>(mContext) {
            @Override
            public void onSuccess(BaseResponse<CaseHistoryBean> caseHistoryBeanBaseResponse) {
                if (caseHistoryBeanBaseResponse != null && caseHistoryBeanBaseResponse.model != null) {
                    mView.setCaseHistory(caseHistoryBeanBaseResponse.model);
                } else {
                    ToastUtils.toast(mContext, "暂无病历！");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }
        });
    }

    /**
     * desp:医院病历列表
     */
    public void getCaseHistoryList() {
        // Unlike getCaseHistory, this observer takes CaseHistoryListBean directly, and the whole
        // bean, not just its model, goes to the view.
        addDisposable(MineApi.getInstance().getCaseHistoryList(), new BaseDisPosableObserver<CaseHistoryListBean>(mContext) {
            @Override
            public void onSuccess(CaseHistoryListBean caseHistoryBeanBaseResponse) {
                // A null response and a response with a null model both end in the same toast.
                if (caseHistoryBeanBaseResponse != null && caseHistoryBeanBaseResponse.getModel() != null) {
                    mView.setCaseHistoryList(caseHistoryBeanBaseResponse);
                } else {
                    ToastUtils.toast(mContext, "暂无病历！");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // onError is not overridden, so thrown errors get only the base observer's
                // behaviour.
                ToastUtils.toast(mContext, msg);

            }
        });
    }
}
