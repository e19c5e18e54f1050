/*
 * Wraps each HomeApi or AskApi call for the online review screen in a BaseDisPosableObserver
 * passed to addDisposable, and shows a toast with the server message on failure. Read calls
 * (stage, time list, check list, result) filter out null or empty responses before they reach the
 * view. Write calls (submit, cancel, add or delete a time) show a success toast and then call the
 * matching view hook, and the activity uses that hook to fetch its data again. The view is reached
 * only through mView.
 */
package com.pelmevia.kfgj.ui.home.onlinereview;

import android.text.TextUtils;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.FxResult;
import com.pelmevia.kfgj.bean.H5PathBean;
import com.pelmevia.kfgj.bean.ReviewCheckList;
import com.pelmevia.kfgj.bean.ReviewStageBean;
import com.pelmevia.kfgj.bean.ReviewTimeBean;
import com.pelmevia.kfgj.bean.UplodImgResult;
import com.pelmevia.kfgj.server.api.AskApi;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.SdCardUtils;
import com.pelmevia.kfgj.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class OnlineReviewPresenter extends BasePresenterImpl<IOnlineView> {

    public OnlineReviewPresenter(IOnlineView view) {
        super(view);
    }

    public void getReviewStage(String reviewRecordId){
        // A response without a model shows a no-record toast and leaves the view unchanged.
        addDisposable(HomeApi.getInstance().getReviewStage(reviewRecordId)
                , new BaseDisPosableObserver<BaseResponse<ReviewStageBean>>(mContext, true) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
            }

            @Override
            public void onSuccess(BaseResponse<ReviewStageBean> reviewStageBean) {
                if (reviewStageBean!=null&&reviewStageBean.model!=null){
                    mView.setReviewStage(reviewStageBean.model);
                }else {
                    ToastUtils.toast(mContext,"暂无随访记录！");
                }
            }
        });
    }

    public void getReviewTimeList(String reviewId){
        addDisposable(HomeApi.getInstance().getReviewTimeList(reviewId)
                , new BaseDisPosableObserver<BaseResponse<ReviewTimeBean>>(mContext,false) {
                    @Override
                    public void onFailed(int code, String message) {
                        ToastUtils.toast(mContext,message);
                    }

                    @Override
                    public void onSuccess(BaseResponse<ReviewTimeBean> reviewTimeListBaseResult) {
                        // A non-empty review_apply_time takes priority, so the view shows that
                        // single time even if data also has entries. Otherwise a non-empty data
                        // list fills the grid, and any other response shows a toast and passes
                        // null so the grid empties.
                        if (reviewTimeListBaseResult!=null&&reviewTimeListBaseResult.model!=null
                                &&!TextUtils.isEmpty(reviewTimeListBaseResult.model.review_apply_time)){
                            mView.setReviewTime(reviewTimeListBaseResult.model.review_apply_time);
                        }else if (reviewTimeListBaseResult!=null&&reviewTimeListBaseResult.model!=null
                                &&reviewTimeListBaseResult.model.data!=null
                                &&reviewTimeListBaseResult.model.data.size()!=0){
                            mView.setReviewTimeList(reviewTimeListBaseResult.model.data);
                        }else {
                            ToastUtils.toast(mContext,"暂无预约时间！");
                            mView.setReviewTimeList(null);
                        }
                    }
                });
    }

    public void getReviewCheckList(String reviewId){
        addDisposable(HomeApi.getInstance().getReviewCheckList(reviewId)
                , new BaseDisPosableObserver<BaseResponse<ReviewCheckList>>(mContext,false) {
                    @Override
                    public void onFailed(int code, String message) {
                        ToastUtils.toast(mContext,message);
                    }

                    @Override
                    public void onSuccess(BaseResponse<ReviewCheckList> checkListBaseResult) {
                        // Only a non-empty list reaches the view, so an empty response leaves the
                        // items already shown in place.
                        if (checkListBaseResult!=null&&checkListBaseResult.model!=null
                                &&checkListBaseResult.model.data!=null
                                &&checkListBaseResult.model.data.size()!=0){
                            mView.setReviewCheckList(checkListBaseResult.model.data);
                        }else {
                            ToastUtils.toast(mContext,"暂无检查项！");
                        }
                    }
                });
    }

    public void submitReview(String reviewId){
        addDisposable(HomeApi.getInstance().submitReview(reviewId)
                , new BaseDisPosableObserver<Object>(mContext) {
                    @Override
                    public void onFailed(int code, String message) {
                        ToastUtils.toast(mContext,message);
                    }

                    @Override
                    public void onSuccess(Object basebean) {
                        ToastUtils.toast(mContext,"提交申请成功！");
                        // notifyApply reloads the stage and the times, which moves the screen to
                        // the buttons of the new state.
                        mView.notifyApply();
                    }
                });
    }

    public void addReviewTime(String reviewId, String time){
        // time is the picker's string, passed through unchanged.
        addDisposable(HomeApi.getInstance().addReviewTime(reviewId,time), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
            }

            @Override
            public void onSuccess(Object basebean) {
                ToastUtils.toast(mContext,"预约时间添加成功！");
                mView.addReviewTimeSuccess();
            }
        });
    }

    public void deleteReviewTime(String timeId){
        // Takes the id of the time entry, not the review id.
        addDisposable(HomeApi.getInstance().deleteReviewTime(timeId), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
            }

            @Override
            public void onSuccess(Object basebean) {
                ToastUtils.toast(mContext,"删除成功！");
                mView.deleteReviewTimeSuccess();
            }
        });
    }

    public void cancelReview(String reviewId){
        addDisposable(HomeApi.getInstance().cancelReview(reviewId), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
            }

            @Override
            public void onSuccess(Object basebean) {
                ToastUtils.toast(mContext,"取消申请成功！");
                // Shares notifyApply with submitReview, because both change the stage.
                mView.notifyApply();
            }
        });
    }

    /**
     * 上传图片
     * @param files 本地图片地址list
     */
    public void uploadAskQuestionImgs(ArrayList<File> files){
        // On failure the local files are deleted as well as the toast being shown; on success they
        // are kept, and a null result shows a toast asking to pick the images again.
        addDisposable(AskApi.getInstance().uploadZxfcImgs(files), new BaseDisPosableObserver<UplodImgResult>(mContext) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
                SdCardUtils.deleteFiles(files);
            }

            @Override
            public void onSuccess(UplodImgResult uplodImgResult) {
                if (uplodImgResult!=null){
                    mView.setUploadImgs(uplodImgResult);
                }else {
                    ToastUtils.toast(mContext,"选择图片有误，请重新选择上传！");
                }
            }
        });
    }

    public void getFxResult(String reviewId){
        addDisposable(HomeApi.getInstance().getFxResult(reviewId), new BaseDisPosableObserver<FxResult>(mContext,false) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
            }

            @Override
            public void onSuccess(FxResult basebean) {
                // A missing model is passed on as null, so the view returns early instead of
                // reading it.
                if(basebean!=null&&basebean.getModel()!=null){
                    mView.getFxResult(basebean);
                }else{
                    mView.getFxResult(null);
                }
            }
        });
    }

    public void getH5Path(String params){
        addDisposable(AskApi.getInstance().getH5Path(params), new BaseDisPosableObserver<H5PathBean>(mContext) {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.toast(mContext,message);
            }

            @Override
            public void onSuccess(H5PathBean basebean) {
                // The path is forwarded only when the response and its data are non-null.
                if(basebean!=null&&basebean.getData()!=null){
                    mView.setPath(basebean.getData().getPath());
                }
            }
        });
    }

}
