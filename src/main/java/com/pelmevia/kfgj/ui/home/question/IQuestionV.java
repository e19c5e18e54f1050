/*
 * View callbacks for question data: one receives a fetched QuestionBean, the other an
 * UploadQuestionBean.
 */
package com.pelmevia.kfgj.ui.home.question;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.QuestionBean;
import com.pelmevia.kfgj.bean.UploadQuestionBean;

public interface IQuestionV extends BaseView {
    void getQuestion(QuestionBean questionBean);

    void uploadQuestion(UploadQuestionBean questionBean);

}
