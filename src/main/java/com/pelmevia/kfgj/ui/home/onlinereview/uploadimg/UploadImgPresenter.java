/*
 * Sends each review-image request through HomeApi and addDisposable and reports the outcome to
 * IUploadImgView, showing any failure's error message as a toast. getReviewImgs replaces the
 * view's list, and uploadReviewFiles appends the items the server returns and then deletes the
 * local files. deleteReviewImgs passes the position back so the view can find the item it removed.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.uploadimg;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.ReviewDataBean;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.LogUtils;
import com.pelmevia.kfgj.utils.SdCardUtils;
import com.pelmevia.kfgj.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadImgPresenter extends BasePresenterImpl<IUploadImgView> {
    public UploadImgPresenter(IUploadImgView mView) {
        super(mView);
    }

    public void getReviewImgs(String reviewId, String reviewDataId) {
        addDisposable(HomeApi.getInstance().getReviewImgs(reviewId, reviewDataId), new BaseDisPosableObserver<BaseResponse<ReviewDataBean>>(mContext) {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                ToastUtils.toast(mContext, errorMessage);
            }

            @Override
            public void onSuccess(BaseResponse<ReviewDataBean> response) {
                // Only a non-empty data list reaches the view; an empty one is logged and leaves
                // the screen with its current items.
                if (response != null && response.model != null && response.model.data != null && response.model.data.size() != 0) {
                    mView.setReviewImgs(response.model.data);
                } else {
                    LogUtils.e("暂无上传资料。。。。");
                }
            }
        });
    }

    public void uploadReviewFiles(List<File> files, String reviewId, String reviewDataId) {
        addDisposable(HomeApi.getInstance().uploadReviewImgs(files, reviewId, reviewDataId), new BaseDisPosableObserver<BaseResponse<ReviewDataBean>>(mContext) {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                ToastUtils.toast(mContext, errorMessage);
            }

            @Override
            public void onSuccess(BaseResponse<ReviewDataBean> response) {
                // With an empty or missing data list, no toast is shown and the view is not told,
                // even though the request succeeded.
                if (response != null && response.model != null && response.model.data != null && response.model.data.size() != 0) {
                    ToastUtils.toast(mContext, "上传成功！");
                    mView.uploadImgsSuccess(response.model.data);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Deletes the uploaded files after the base handling. The cast needs files to be
                // an ArrayList, which the activity passes.
                SdCardUtils.deleteFiles((ArrayList<File>) files);
            }
        });
    }

    public void deleteReviewImgs(int position, String id) {
        // The API takes a list of ids, so the single id is wrapped in a one-item list.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(id);
        addDisposable(HomeApi.getInstance().deleteReviewImg(ids), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                ToastUtils.toast(mContext, errorMessage);
            }

            @Override
            public void onSuccess(Object o) {
                ToastUtils.toast(mContext, "删除成功！");
                // The view gets the position given when the request was sent, not a fresh lookup.
                mView.deleteReviewImgsSuccess(position);
            }
        });
    }
}
