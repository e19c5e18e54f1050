/*
 * Shows the user's review records in a list. initData asks the presenter for the user's review
 * hospital list, and the presenter's result arrives through setReviewRecord, which builds a
 * ReviewRecordAdapter over the returned models. The other view callbacks and itemClick have empty
 * bodies.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.history;

import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.List;

public class ReviewRecordActivity extends BaseActivity<ReviewHistoryPresenter> implements IReviewHistoryView, ReviewRecordAdapter.OnItemClickListener {

    private RecyclerView mRv;
    private List<ReviewRecordBean.ModelBean> mDatas;
    private ReviewRecordAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fuchajilu;
    }

    @Override
    public void initData() {
        presenter.getUserReviewHospitalList();
    }

    @Override
    public ReviewHistoryPresenter initPresenter() {
        presenter = new ReviewHistoryPresenter(this);
        return presenter;
    }

    @Override
    public void initView() {
        // Builds the title bar with a fixed title and a back action bound to this activity.
        new TitleBarManager.Builder((RelativeLayout) findViewById(R.id.include_reviewhistory_titlebar), "复查记录").goGreenBack(this);
        // mRv must be assigned here before setReviewRecord runs, since that method sets its layout
        // manager and adapter.
        mRv = (RecyclerView) findViewById(R.id.srv_reviewhistory_list);
    }

    @Override
    public void itemClick(int position) {

    }

    @Override
    public void setAddReview(AddReviewBean addReviewBean) {

    }

    @Override
    public void setReviewHistory(ArrayList<ReviewHistoryBean.ReviewHistoryItem> reviewHistory) {

    }

    @Override
    public void setReviewHistoryError() {

    }

    @Override
    public void setReviewList(ReviewListBean reviewList) {

    }

    @Override
    public void setReviewRecord(ReviewRecordBean model) {

        // Each call replaces the list, the adapter and the layout manager, and passes this
        // activity as the adapter's click listener.
        mDatas = model.getModel();
        adapter = new ReviewRecordAdapter(this, mDatas, this);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.setAdapter(adapter);
    }

    @Override
    public void setReviewStageOptions(ArrayList<ReviewStageOptions.ReviewOptionsItem> options) {

    }

    @Override
    public void deleteReviewHistorySuccess(int position) {

    }

    @Override
    public void setBingliInfo(BingliBean bingliBean) {

    }

    @Override
    public void setPicInfo(ResultBean resultBean) {

    }

    @Override
    public void setUploadImgs(UplodImgResult uplodImgResult) {

    }

    @Override
    public void addPicInfo() {

    }

}
