/*
 * Runs the add-drug screen's server calls through HomeApi: uploading drug photos, fuzzy search by
 * drug name, loading the dose units for a drug, and submitting a new medication entry. Each method
 * registers the HomeApi request with addDisposable, paired with an anonymous
 * BaseDisPosableObserver whose onSuccess and onFailed send the result to mView or show a toast on
 * mContext. addDrug ends by casting mContext to AddDrugActivity and finishing it, so the presenter
 * must be built with that activity as its context.
 */
package com.pelmevia.kfgj.ui.home.usedrug;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.DrugQueryBean;
import com.pelmevia.kfgj.bean.DrugUnitBean;
import com.pelmevia.kfgj.bean.KeyValueBean;
import com.pelmevia.kfgj.bean.UplodImgResult;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.SdCardUtils;
import com.pelmevia.kfgj.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class AddDrugPresenter extends BasePresenterImpl<IAddDrugView> {

    public AddDrugPresenter(IAddDrugView view) {
        super(view);
    }

    /**
     * The whole file list goes up in one request. A non-null result is passed to the view, and a
     * null one only produces a toast asking the user to pick again.
     */
    public void addDrugImg(ArrayList<File> files) {
        this.addDisposable(HomeApi.getInstance().uploadDrugImgs(files), new BaseDisPosableObserver<UplodImgResult>(mContext) {
            @Override
            public void onFailed(int code, String errorMsg) {
                ToastUtils.toast(mContext, errorMsg);
                // Only the failure path passes the picked files to SdCardUtils.deleteFiles. A
                // successful upload leaves them alone.
                SdCardUtils.deleteFiles(files);
            }

            @Override
            public void onSuccess(UplodImgResult result) {
                if (result != null) {
                    mView.addDrugImg(result);
                } else {
                    ToastUtils.toast(mContext, "选择图片有误，请重新选择上传！");
                }
            }
        });
    }

    /**
     * 模糊查询药品
     */
    public void likeQueryDrug(String name) {
        // Every outcome other than a non-empty match list ends in likeQueryFailed: a server
        // failure, a thrown error, or a missing or empty list.
        this.addDisposable(HomeApi.getInstance().likeQueryDrug(name), new BaseDisPosableObserver<BaseResponse<DrugQueryBean>>(mContext, false) {
            @Override
            public void onFailed(int code, String errorMsg) {
                mView.likeQueryFailed();
            }

            @Override
            public void onError(Throwable e) {
                // The base observer's own error handling runs before the view is told.
                super.onError(e);
                mView.likeQueryFailed();
            }

            @Override
            public void onSuccess(BaseResponse<DrugQueryBean> response) {
                // The checks run from the outside in (response, model, data, then size), so an
                // empty list counts as no match and never reaches likeQuerySuccess.
                if (response != null && response.model != null && response.model.data != null && response.model.data.size() != 0) {
                    mView.likeQuerySuccess(response.model.data);
                } else {
                    mView.likeQueryFailed();
                }
            }
        });
    }

    /**
     * 获取剂量单位列表
     */
    public void getDrugUnitList(String id) {
        // The view never hears about a failure here. A server error is shown as a toast, and an
        // empty or missing list shows "no dose list" instead of calling setDrugUnitList.
        this.addDisposable(HomeApi.getInstance().getDrugUnitList(id), new BaseDisPosableObserver<BaseResponse<DrugUnitBean>>(mContext, false) {
            @Override
            public void onFailed(int code, String errorMsg) {
                ToastUtils.toast(mContext, errorMsg);
            }

            @Override
            public void onSuccess(BaseResponse<DrugUnitBean> response) {
                if (response != null && response.model != null && response.model.data != null && response.model.data.size() != 0) {
                    mView.setDrugUnitList(response.model.data);
                } else {
                    ToastUtils.toast(mContext, "暂无剂量列表！");
                }
            }
        });
    }

    /**
     * 新增用药
     *
     * @param medicineId                  药品id
     * @param pharmacyFrequency           用药频次
     * @param useMedicineInitDosageUnitId 单次用量剂量id
     * @param data                        用药日期
     * @param pharmacyTimeNode            用药时间
     * @param extra                       备注
     */
    public void addDrug(String medicineId, String pharmacyFrequency, String useMedicineInitDosageUnitId, ArrayList<KeyValueBean> data, String pharmacyTimeNode, String extra) {
        // Arguments are forwarded to HomeApi in the same order. The response body is typed as
        // Object and ignored, and only success or failure matters.
        this.addDisposable(HomeApi.getInstance().addDrug(medicineId, pharmacyFrequency
                , useMedicineInitDosageUnitId, data, pharmacyTimeNode, extra), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int code, String errorMsg) {
                ToastUtils.toast(mContext, errorMsg);
            }

            @Override
            public void onSuccess(Object o) {
                // On success the toast is shown first, and then mContext is cast to
                // AddDrugActivity and finished. The cast needs the presenter to have been created
                // by that activity.
                ToastUtils.toast(mContext, "添加用药成功！");
                ((AddDrugActivity) mContext).finish();
            }
        });
    }
}
