/*
 * Callbacks that ReviewHistoryPresenter uses to return review history, records, stage options,
 * case details, upload results and check-result pictures to a screen. Implementers fill in only
 * the callbacks their screen needs. ResultActivity, for example, acts only on the picture-list,
 * upload and picture-added callbacks and leaves the others empty.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.history;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.AddReviewBean;
import com.pelmevia.kfgj.bean.BingliBean;
import com.pelmevia.kfgj.bean.ResultBean;
import com.pelmevia.kfgj.bean.ReviewHistoryBean;
import com.pelmevia.kfgj.bean.ReviewListBean;
import com.pelmevia.kfgj.bean.ReviewRecordBean;
import com.pelmevia.kfgj.bean.ReviewStageOptions;
import com.pelmevia.kfgj.bean.UplodImgResult;

import java.util.ArrayList;

/**
 * 复诊史
 */
public interface IReviewHistoryView extends BaseView {
    void setReviewHistory(ArrayList<ReviewHistoryBean.ReviewHistoryItem> items);
    void setReviewHistoryError();
    void deleteReviewHistorySuccess(int position);
    void setReviewRecord(ReviewRecordBean reviewRecordBean);
    void setReviewList(ReviewListBean reviewListBean);
    void setReviewStageOptions(ArrayList<ReviewStageOptions.ReviewOptionsItem> items);
    void setAddReview(AddReviewBean addReviewBean);

    /**
     * ResultActivity registers only the first uploaded image from this result against its review.
     */
    void setUploadImgs(UplodImgResult uplodImgResult);

    void setBingliInfo(BingliBean bingliBean);

    /**
     * Takes no data. ResultActivity answers it by reloading the check-result picture list.
     */
    void addPicInfo();

    void setPicInfo(ResultBean bean);

}
