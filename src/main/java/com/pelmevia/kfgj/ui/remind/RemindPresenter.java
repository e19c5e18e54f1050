/*
 * Wraps three RemindApi calls, registering each with addDisposable and a BaseDisPosableObserver,
 * and forwards the results to the IRemindView. Positions passed in for read and delete are echoed
 * back unchanged, and the view resolves them to items. List loading handles data, empty results,
 * failures and completion separately, while read failures are silently ignored.
 */
package com.pelmevia.kfgj.ui.remind;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.RemindBean;
import com.pelmevia.kfgj.server.api.RemindApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.LogUtils;
import com.pelmevia.kfgj.utils.ToastUtils;

public class RemindPresenter extends BasePresenterImpl<IRemindView> {

    public RemindPresenter(IRemindView remindView) {
        super(remindView);
    }

    /**
     * 获取提醒消息列表
     */
    public void getRemindList(final int type,String messageId) {
        addDisposable(RemindApi.getInstance().getRemindList(messageId), new BaseDisPosableObserver<BaseResponse<RemindBean>>(mContext,false) {
            @Override
            public void onSuccess(BaseResponse<RemindBean> objectBaseResponse) {
                // Only a non-empty list reaches the view; a null response, model or list, or a
                // size of zero, ends here.
                if (objectBaseResponse != null && objectBaseResponse.model != null && objectBaseResponse.model.data != null && objectBaseResponse.model.data.size() != 0) {
                    mView.setRemindData(objectBaseResponse.model.data,type);
                } else {
                    // 当请求结果为0时，说明请求到了最后，此时toast一下列表暂无消息即可。
                    LogUtils.e("提醒列表暂无消息");
                    // An empty refresh therefore keeps the items already shown, since
                    // setRemindData is not called.
                    ToastUtils.toast(mContext, type == RemindFragment.TYPE_REFRESH ? "暂无提醒消息！" : "已经没有更多提醒消息！");
                }
            }

            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext, message);
                // Only code -100 swaps in the error layout; other failures just show the message.
                if (code == -100) {
                    mView.setRemindError();
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Stops the refresh spinner or re-arms load-more, according to the type this
                // request was made with.
                mView.loadFinish(type);
            }
        });
    }

    /**
     * 设置消息为已读状态
     */
    public void setMessageRead(int position,String messageId) {
        addDisposable(RemindApi.getInstance().setMessageRead(messageId), new BaseDisPosableObserver<Object>(mContext,false) {
            @Override
            public void onSuccess(Object o) {
                mView.onMessageReadSuccess(position);
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
    }

    /**
     * 删除消息
     */
    public void deleteMessage(int position,String messageId) {
        addDisposable(RemindApi.getInstance().deleteMessage(messageId), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onSuccess(Object o) {
                ToastUtils.toast(mContext, "删除成功");
                mView.deleteMessageSuccess(position);
            }

            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext, message);
            }
        });
    }
}
