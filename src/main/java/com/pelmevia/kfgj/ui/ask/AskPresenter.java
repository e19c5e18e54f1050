/*
 * Presenter for the ask screen that fetches the page address and uploads question images, passing
 * results back to IAskView. When a server call fails, the server's message is shown as a toast.
 */
package com.pelmevia.kfgj.ui.ask;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.H5PathBean;
import com.pelmevia.kfgj.server.api.AskApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.SdCardUtils;
import com.pelmevia.kfgj.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class AskPresenter extends BasePresenterImpl<IAskView> {

    public AskPresenter(IAskView view) {
        super(view);
    }

    public void getH5Path(String s) {
        addDisposable(AskApi.getInstance().getH5Path(s), new BaseDisPosableObserver<H5PathBean>(mContext) {
            @Override
            public void onSuccess(H5PathBean info) {
                // A response without data is ignored, so setPath is not called and the WebView
                // stays empty.
                if (info != null && info.getData() != null) {
                    mView.setPath(info.getData().getPath());
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }
        });
    }

    public void uploadAskQuestionImgs(final ArrayList<File> files) {
        addDisposable(AskApi.getInstance().uploadAskQuestionImgs(files), new BaseDisPosableObserver<BaseResponse<ArrayList<String>>>(mContext){
            @Override
            public void onSuccess(BaseResponse<ArrayList<String>> baseResponse) {
                // A successful call with a missing or empty URL list is treated as a bad
                // selection, so setUploadImgs only ever receives a non-empty list.
                if (baseResponse != null && baseResponse.model != null && baseResponse.model.size() != 0){
                    mView.setUploadImgs(baseResponse.model);
                } else {
                    ToastUtils.toast(mContext, "选择图片有误，请重新选择上传！");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
                // The files passed in are deleted only on failure; after a successful upload they
                // are left in place.
                SdCardUtils.deleteFiles(files);
            }
        });
    }
}
