/*
 * Callbacks through which the presenter hands the screen a full image list, newly uploaded items,
 * or a confirmed delete by position.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.uploadimg;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.ReviewDataBean;

import java.util.ArrayList;

public interface IUploadImgView extends BaseView {
    void setReviewImgs(ArrayList<ReviewDataBean.ReviewDataItem> mList);

    void uploadImgsSuccess(ArrayList<ReviewDataBean.ReviewDataItem> mList);

    void deleteReviewImgsSuccess(int position);
}
