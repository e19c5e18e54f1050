/*
 * Presenter for the review-history screens. Each public method sends one request through HomeApi
 * or AskApi and registers it with addDisposable, using an observer that passes the answer to the
 * IReviewHistoryView held in mView. Every failure shows the server message as a toast, and several
 * failures also call setReviewHistoryError so the view can react. Most successful responses are
 * checked for a null or empty payload before they reach the view, and a fixed toast is shown
 * instead when the check fails. The only state written outside the view is the user type in
 * WorkPreference, set by getReviewListByDisChargedId.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.history;

import android.text.TextUtils;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.AddReviewBean;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.BingliBean;
import com.pelmevia.kfgj.bean.ResultBean;
import com.pelmevia.kfgj.bean.ReviewHistoryBean;
import com.pelmevia.kfgj.bean.ReviewListBean;
import com.pelmevia.kfgj.bean.ReviewRecordBean;
import com.pelmevia.kfgj.bean.ReviewStageOptions;
import com.pelmevia.kfgj.bean.UplodImgResult;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.AskApi;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.SdCardUtils;
import com.pelmevia.kfgj.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class ReviewHistoryPresenter extends BasePresenterImpl<IReviewHistoryView> {

    public ReviewHistoryPresenter(IReviewHistoryView iReviewHistoryView) {
        super(iReviewHistoryView);
    }


    /**
     * The view receives the inner data list only when the response, its model and its data are all
     * non-null and the list has at least one item. An empty list only shows a toast, so
     * setReviewHistory is not called and the view keeps whatever it showed before.
     */
    public void getReviewHistory(){

        addDisposable(HomeApi.getInstance().getReviewHistory(), new BaseDisPosableObserver<BaseResponse<ReviewHistoryBean>>(mContext) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
                mView.setReviewHistoryError();
            }

            @Override
            public void onSuccess(BaseResponse<ReviewHistoryBean> response) {
                if (response!=null&&response.model!=null&&response.model.data!=null&&response.model.data.size()!=0){

                    mView.setReviewHistory(response.model.data);

                }else{
                    ToastUtils.toast(mContext,"暂无历史复查记录！");
                }
            }
        });


    }

    /**
     * Works like getReviewHistory, but passes the whole ReviewRecordBean to the view rather than
     * the inner list, and the emptiness check is on getModel().
     */
    public void getUserReviewHospitalList(){

        addDisposable(HomeApi.getInstance().getUserReviewHospitalList(), new BaseDisPosableObserver<ReviewRecordBean>(mContext) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
                mView.setReviewHistoryError();
            }

            @Override
            public void onSuccess(ReviewRecordBean bean) {
                if (bean!=null&&bean.getModel()!=null&&bean.getModel().size()!=0){

                    mView.setReviewRecord(bean);

                }else{
                    ToastUtils.toast(mContext,"暂无历史复查记录！");
                }
            }
        });


    }
    /**
     * Any non-null bean goes to the view, even when its model is null, so setReviewList must cope
     * with the bean as delivered. A null bean only shows a toast.
     */
    public void getReviewListByDisChargedId(String id){

        addDisposable(HomeApi.getInstance().getReviewListByDisChargedId(id), new BaseDisPosableObserver<ReviewListBean>(mContext) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
                mView.setReviewHistoryError();
            }

            @Override
            public void onSuccess(ReviewListBean bean) {
                if (bean!=null){

                    mView.setReviewList(bean);
                    if (bean.getModel()!=null){
                        // This writes the disease code into WorkPreference as the user type as a
                        // side effect, so other code reading that preference sees the value from
                        // the most recent plan loaded.
                        WorkPreference.INSTANCE.setUserType(bean.getModel().getDisease_code());
                    }
                }else{
                    ToastUtils.toast(mContext,"暂无历史复查计划！");
                }
            }
        });


    }

    /**
     * The value a is never sent to the server. It is handed back unchanged to
     * deleteReviewHistorySuccess, so the view can tell which entry was removed. Failure does not
     * notify the view.
     */
    public void deleteReviewHistory(final int a,String id){

        addDisposable(HomeApi.getInstance().deleteReviewHistory(id), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
            }

            @Override
            public void onSuccess(Object bean) {

                ToastUtils.toast(mContext,"删除成功！");
                mView.deleteReviewHistorySuccess(a);

            }
        });


    }

    /**
     * 获取复查选项
     */
    public void getReviewStageOptions(){

        addDisposable(HomeApi.getInstance().getReviewStageOptions(), new BaseDisPosableObserver<BaseResponse<ReviewStageOptions>>(mContext) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
            }

            @Override
            public void onSuccess(BaseResponse<ReviewStageOptions> response) {
                if (response!=null&&response.model!=null&&response.model.data!=null&&response.model.data.size()!=0){
                    // On failure, only the toast is shown and setReviewHistoryError is not called.
                    mView.setReviewStageOptions(response.model.data);
                }else{
                    ToastUtils.toast(mContext,"暂无复查选项！");
                }
            }
        });

    }

    /**
     * 添加复查获得复查ID
     */
    public void addReview(String reviewType){


        addDisposable(HomeApi.getInstance().addReview(reviewType), new BaseDisPosableObserver<BaseResponse<AddReviewBean>>(mContext) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
            }

            @Override
            public void onSuccess(BaseResponse<AddReviewBean> response) {
                // The new review's id must be a non-empty string. A missing model or an empty id
                // is treated as a failed add.
                if (response != null && response.model!=null&&!TextUtils.isEmpty(response.model.id)){
                    mView.setAddReview(response.model);
                } else {
                    ToastUtils.toast(mContext,"添加复查失败，请重试！");
                }
            }
        });
    }



    public void addReviewPatientCheckPic(String reviewId , String otherInspectionType, String url){

        addDisposable(HomeApi.getInstance().addReviewPatientCheckPic(reviewId,otherInspectionType,url), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
                mView.setReviewHistoryError();
            }

            @Override
            public void onSuccess(Object bean) {
                // Any non-null body counts as success. addPicInfo carries no payload, so the view
                // learns only that the upload record was accepted.
                if (bean != null){
                    mView.addPicInfo();

                }else{
                    ToastUtils.toast(mContext,"暂无！");
                }
            }
        });


    }

    /**
     * 获取复查检查图片列表
     */
    public void getReviewPatientCheckPicList(String productCode){

        addDisposable(HomeApi.getInstance().getReviewPatientCheckPicList(productCode), new BaseDisPosableObserver<ResultBean>(mContext) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
                mView.setReviewHistoryError();
            }

            @Override
            public void onSuccess(ResultBean bean) {
                // The whole ResultBean is passed to setPicInfo without checking its contents.
                if (bean != null){
                    mView.setPicInfo(bean);

                }else{
                    ToastUtils.toast(mContext,"暂无！");
                }
            }
        });
    }
    /**
     *删除复查检查结果
     */
    public void deleteReviewPatientCheckPicList(String id){

        addDisposable(HomeApi.getInstance().deleteReviewPatientCheckPicList(id), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
                mView.setReviewHistoryError();
            }

            @Override
            public void onSuccess(Object bean) {
                // A null body does nothing at all. On success, mContext is cast to
                // ResultPicActivity and finished, so this method relies on being called from that
                // screen.
                if (bean != null) {

                    ToastUtils.toast(mContext, "删除成功！");
                    ((ResultPicActivity)mContext).finish();
                }
            }
        });
    }

    /**
     * files is final so the failure callback can delete the same local files. On success the files
     * are left in place and only the result is passed to the view.
     */
    public void uploadAskQuestionImgs(final ArrayList<File> files) {

        addDisposable(AskApi.getInstance().uploadZxfcImgs(files), new BaseDisPosableObserver<UplodImgResult>(mContext) {
            @Override
            public void onFailed(int code,String message) {
                ToastUtils.toast(mContext,message);
                SdCardUtils.deleteFiles(files);
            }

            @Override
            public void onSuccess(UplodImgResult result) {
                if (result != null) {
                    mView.setUploadImgs(result);
                }else{
                    ToastUtils.toast(mContext,"选择图片有误，请重新选择上传！");

                }
            }
        });
    }
    public void getUserDischargeCaseInfo(String id){

        addDisposable(HomeApi.getInstance().getUserDischargeCaseInfo(id), new BaseDisPosableObserver<BingliBean>(mContext) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
                mView.setReviewHistoryError();
            }

            @Override
            public void onSuccess(BingliBean bean) {
                // Only a non-null bean reaches setBingliInfo, which is why that callback can read
                // bean.getModel() directly.
                if (bean!=null){

                    mView.setBingliInfo(bean);

                }else{
                    ToastUtils.toast(mContext,"暂无！");
                }
            }
        });

    }

}
