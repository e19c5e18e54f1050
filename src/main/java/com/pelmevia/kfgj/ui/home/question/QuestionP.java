/*
 * Presenter that runs the two questionnaire requests for an IQuestionV view. getQuestion fetches a
 * questionnaire by id and type and passes the QuestionBean to the view's getQuestion.
 * uploadQuestion sends the answered items and passes the UploadQuestionBean to the view's
 * uploadQuestion. Both subscriptions are registered through addDisposable, and a null response is
 * dropped without reaching the view.
 */
package com.pelmevia.kfgj.ui.home.question;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.QuestionAnswerBean;
import com.pelmevia.kfgj.bean.QuestionBean;
import com.pelmevia.kfgj.bean.UploadQuestionBean;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.ToastUtils;

import java.util.List;

public class QuestionP extends BasePresenterImpl<IQuestionV> {

    public QuestionP(IQuestionV mView) {
        super(mView);
    }

    public void getQuestion(String questionnaireId,String questionnaireType) {
        // A failure reported through onFailed is dropped here, so the view gets no call and the
        // user sees no message.
        addDisposable(HomeApi.getInstance().getQuestion(questionnaireId,questionnaireType), new BaseDisPosableObserver<QuestionBean>(mContext, false) {

            @Override
            public void onSuccess(QuestionBean bean) {
                if (bean != null) {
                    mView.getQuestion(bean);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onFailed(int code, String msg) {

            }

        });
    }
    public void uploadQuestion(String questionnaireType, String userQuestionnaireId, List<QuestionAnswerBean.FillQuestionAndItemModelsBean> question) {
        addDisposable(HomeApi.getInstance().uploadQuestion(questionnaireType,userQuestionnaireId,question), new BaseDisPosableObserver<UploadQuestionBean>(mContext, false) {

            @Override
            public void onSuccess(UploadQuestionBean bean) {
                if (bean != null) {
                    mView.uploadQuestion(bean);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onFailed(int code, String msg) {
                // Unlike the fetch, a failed upload shows the server's message as a toast.
                ToastUtils.toast(mContext,msg);
            }

        });
    }
}
