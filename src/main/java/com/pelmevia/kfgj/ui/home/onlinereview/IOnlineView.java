/*
 * Declares the callbacks the online-review presenter uses to hand results to its view, on top of
 * BaseView; FlutterOnlineAcitvity implements them.
 */
package com.pelmevia.kfgj.ui.home.onlinereview;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.FxResult;
import com.pelmevia.kfgj.bean.ReviewCheckList;
import com.pelmevia.kfgj.bean.ReviewStageBean;
import com.pelmevia.kfgj.bean.ReviewTimeBean;
import com.pelmevia.kfgj.bean.UplodImgResult;

import java.util.ArrayList;

public interface IOnlineView extends BaseView {
    void notifyApply();

    void setPath(String mRes);

    void setReviewStage(ReviewStageBean mStage);

    void setReviewTime(String showTime);

    void deleteReviewTimeSuccess();

    void addReviewTimeSuccess();

    void setReviewTimeList(ArrayList<ReviewTimeBean.ReviewTimeItem> list);

    void setReviewCheckList(ArrayList<ReviewCheckList.ReviewCheckItem> list);

    void getFxResult(FxResult mResult);

    /**
     * Receives the upload result; the Flutter activity joins its image URLs with ";" and forwards
     * them to Flutter.
     */
    void setUploadImgs(UplodImgResult mUplodicResult);
}
