/*
 * Shows one checkup report photo and lets the user delete it. initData reads the "url" and "id"
 * extras and loads the url's image into mIv. initView builds a confirmation dialog once and wires
 * the title bar's "删除" text to show it. Confirming passes the stored id to the presenter's
 * deleteReviewPatientCheckPicList. Every IReviewHistoryView callback here has an empty body, so
 * this screen does not change after the presenter answers.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.history;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.AddReviewBean;
import com.pelmevia.kfgj.bean.BingliBean;
import com.pelmevia.kfgj.bean.ResultBean;
import com.pelmevia.kfgj.bean.ReviewHistoryBean;
import com.pelmevia.kfgj.bean.ReviewListBean;
import com.pelmevia.kfgj.bean.ReviewRecordBean;
import com.pelmevia.kfgj.bean.ReviewStageOptions;
import com.pelmevia.kfgj.bean.UplodImgResult;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.utils.GlideUtils;

import java.util.ArrayList;

public class ResultPicActivity extends BaseActivity<ReviewHistoryPresenter> implements IReviewHistoryView {


    /**
     * Assigned in initView, and initData loads the image into it, so it must be looked up before
     * initData runs.
     */
    private ImageView mIv;
    private String url;
    /**
     * Read when the confirm button is tapped, not when the dialog is built, so the delete uses the
     * value initData stored from the intent.
     */
    private String id;

    @Override
    public int getLayoutId() {
        return R.layout.activity_resultpic;
    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("url");
        id = getIntent().getStringExtra("id");
        GlideUtils.loadNetImage(this, url, mIv);
    }

    @Override
    public ReviewHistoryPresenter initPresenter() {
        presenter = new ReviewHistoryPresenter(this);
        return presenter;
    }

    @Override
    public void initView() {
        // Built once and reused: each tap on the title bar button shows this same dialog, and its
        // buttons read the id field at click time.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("提示：");
        alertDialog.setMessage("确认删除该照片？");
        // alertDialog设置为可取消
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed right after the request is sent; the activity stays open
                // because the result callbacks below do nothing.
                presenter.deleteReviewPatientCheckPicList(id);
                dialog.dismiss();
            }

        });
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alertDialog.create();

        new TitleBarManager.Builder((RelativeLayout) findViewById(R.id.include_reviewhistory_titlebar), "检查报告")
                .goGreenBack(this)
                .addRightTextClick("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Refers to the local dialog created above, which the anonymous listener captures;
                // it does not rebuild anything per tap.
                dialog.show();

            }
        });

        mIv = findViewById(R.id.iv);


    }

    @Override
    public void setReviewHistory(ArrayList<ReviewHistoryBean.ReviewHistoryItem> datas) {

    }

    @Override
    public void setAddReview(AddReviewBean bean) {

    }

    @Override
    public void setPicInfo(ResultBean resultBean) {

    }

    @Override
    public void setReviewList(ReviewListBean bean) {

    }

    @Override
    public void setReviewStageOptions(ArrayList<ReviewStageOptions.ReviewOptionsItem> datas) {

    }

    @Override
    public void setReviewHistoryError() {

    }

    @Override
    public void addPicInfo() {

    }

    @Override
    public void deleteReviewHistorySuccess(int position) {

    }

    @Override
    public void setBingliInfo(BingliBean bean) {

    }

    @Override
    public void setUploadImgs(UplodImgResult resultBean) {

    }

    @Override
    public void setReviewRecord(ReviewRecordBean bean) {

    }
}
