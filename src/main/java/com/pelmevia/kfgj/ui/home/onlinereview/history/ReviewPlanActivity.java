/*
 * Shows the review plan for one discharge record. The record id arrives in the launching Intent
 * under "id", initData asks the presenter for the plan, and setReviewList fills the hospital
 * header, the current-review card and a list of the other reviews. The current review's video flag
 * and review state decide which of the check and video rows are highlighted and clickable. A click
 * on the case-record area fetches discharge case info, and on success setBingliInfo opens
 * CaseHistoryActivity. Most other view callbacks are empty because this screen issues only these
 * two requests.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.history;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.pelmevia.kfgj.ui.home.onlinereview.FlutterOnlineAcitvity;
import com.pelmevia.kfgj.ui.home.onlinereview.OlineWebView;
import com.pelmevia.kfgj.ui.mine.casehistroy.CaseHistoryActivity;

import java.util.ArrayList;
import java.util.List;

public class ReviewPlanActivity extends BaseActivity<ReviewHistoryPresenter> implements IReviewHistoryView, ReviewPlanAdapter.OnItemClickListener {

    private RecyclerView mRv;
    private ReviewPlanAdapter adapter;
    /**
     * Discharge record id taken from the Intent. It is used both for the plan request and for the
     * case-record request.
     */
    private String id;

    /**
     * Other reviews from the last setReviewList, handed directly to the adapter.
     */
    private List<ReviewListBean.ModelBean.OtherReviewBean> mDatas;
    private TextView mTextViewTime;
    private TextView mTextViewStage;
    private TextView mTextViewCheck;
    private TextView mTextViewVideo;

    private LinearLayout mLljiancha;
    private LinearLayout mLlshippin;

    private ImageView mIvjiancha;
    private ImageView mIvshipin;
    private TextView mTvHosName;
    private TextView mTvCyTime;
    private LinearLayout mLlBingli;

    @Override
    public void initData() {
        // The listener reads the id field when it is clicked, not when it is registered, so
        // assigning id further down is still seen. mLlBingli must already be bound by initView, or
        // this call fails.
        mLlBingli.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                presenter.getUserDischargeCaseInfo(id);


            }
        });
        // If the extra is absent, id is null and that null is what the presenter sends.
        id = getIntent().getStringExtra("id");
        presenter.getReviewListByDisChargedId(id);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fuchajihua;
    }

    @Override
    public ReviewHistoryPresenter initPresenter() {
        presenter = new ReviewHistoryPresenter(this);
        return presenter;
    }

    @Override
    public void initView() {

        new TitleBarManager.Builder((RelativeLayout) findViewById(R.id.include_reviewhistory_titlebar), "复查计划")
                .goGreenBack(this);

        mRv = findViewById(R.id.fucha_list);
        mTvCyTime = findViewById(R.id.cy_time);
        mTvHosName = findViewById(R.id.tv_hosname);
        mTextViewStage = findViewById(R.id.tv_reviewhistoryadapter_reviewstage);
        mTextViewTime = findViewById(R.id.tv_reviewhistoryadapter_time);
        mTextViewCheck = findViewById(R.id.tv_jiancha);
        mTextViewVideo = findViewById(R.id.tv_shipin);
        mLlshippin = findViewById(R.id.ll_shipin);
        mLljiancha = findViewById(R.id.ll_jiancha);
        mIvshipin = findViewById(R.id.iv_shipin);
        mIvjiancha = findViewById(R.id.iv_jiancha);
        mLlBingli = findViewById(R.id.bingli);



    }
    @Override
    public void deleteReviewHistorySuccess(int a) {

    }

    @Override
    public void setAddReview(AddReviewBean bean) {

    }

    @Override
    public void addPicInfo() {

    }
    @Override
    public void setBingliInfo(BingliBean bean) {

        // type "1" and the model under "data1" are the extras CaseHistoryActivity receives for
        // this case-record view.
        Intent intent = new Intent(this,CaseHistoryActivity.class);
        intent.putExtra("type","1");
        intent.putExtra("data1",bean.getModel());

        startActivity(intent);

    }

    @Override
    public void setPicInfo(ResultBean bean) {

    }

    @Override
    public void setReviewHistory(ArrayList<ReviewHistoryBean.ReviewHistoryItem> data) {

    }

    /**
     * Left empty, so on this screen a failed request shows only the presenter's toast and the
     * views keep their layout defaults.
     */
    @Override
    public void setReviewHistoryError() {

    }

    @Override
    public void setReviewList(final ReviewListBean bean) {

        // The discharge date is shown after a fixed label through String.format, so a null date
        // appears as the text "null".
        mTvCyTime.setText(String.format("出院时间：%s",bean.getModel().getDischarged_date()));
        mTvHosName.setText(bean.getModel().getDischarged_hospital_name());

        // With no current review, the card keeps its layout defaults and neither row gets a click
        // listener.
        if (bean.getModel().getCurrentReview() != null){


            mTextViewStage.setText(bean.getModel().getCurrentReview().getStage_name());
            mTextViewTime.setText(bean.getModel().getCurrentReview().getTime_stage());
            // A video flag of "1" gives the stage a green background and enables the check row.
            // Any other value takes the else branch further down.
            if (bean.getModel().getCurrentReview().getVideoReviewFlag().equals("1")){
                mTextViewStage.setBackgroundResource(R.drawable.shape_corner_green_10);
                mTextViewCheck.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                mIvjiancha.setImageResource(R.mipmap.checkok);
                mLljiancha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = null;
                        // Routing example: a redirect page of "checkList" opens
                        // FlutterOnlineAcitvity with the review id, the video flag as the edit
                        // flag, T set to "1", and the report flag turned into a string by +"". Any
                        // other value opens ResultActivity with only the review id.
                        if (bean.getModel().getCurrentReview().getRedirectPage().equals("checkList")){
                            intent = new Intent(mContext, FlutterOnlineAcitvity.class);
                            intent.putExtra("intent_tag_reviewid",bean.getModel().getCurrentReview().getId());
                            intent.putExtra("intent_tag_isedit",bean.getModel().getCurrentReview().getVideoReviewFlag());
                            intent.putExtra("T","1");
                            intent.putExtra("isShowReport",bean.getModel().getCurrentReview().getShow_report_flag()+"");
                        }else{
                            intent = new Intent(mContext, ResultActivity.class);
                            intent.putExtra("id",bean.getModel().getCurrentReview().getId());

                        }
                        mContext.startActivity(intent);

                    }
                });



                // Review state 4 leaves the video row with its layout icon and no listener. Any
                // other state turns the time red and makes the video row open OlineWebView with T
                // set to "2".
                if (bean.getModel().getCurrentReview().getReview_state() != 4){
                    mTextViewTime.setTextColor(mContext.getResources().getColor(R.color.color_ff0000));
                    mTextViewVideo.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                    mIvshipin.setImageResource(R.mipmap.videook);
                    mLlshippin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {



                            Intent intent = new Intent(mContext,OlineWebView.class);
                            intent.putExtra("intent_tag_reviewid",bean.getModel().getCurrentReview().getId());
                            intent.putExtra("intent_tag_isedit",bean.getModel().getCurrentReview().getVideoReviewFlag());
                            intent.putExtra("T","2");
                            mContext.startActivity(intent);
                        }
                    });

                }
            }else {
                // Without the video flag, the video row shows the disabled icon and grey text and
                // gets no listener, but the check row still routes exactly as in the branch above.
                mIvshipin.setImageResource(R.mipmap.videono);
                mIvjiancha.setImageResource(R.mipmap.checkok);
                mLljiancha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = null;
                        if (bean.getModel().getCurrentReview().getRedirectPage().equals("checkList")){
                            intent = new Intent(mContext, FlutterOnlineAcitvity.class);
                            intent.putExtra("intent_tag_reviewid",bean.getModel().getCurrentReview().getId());
                            intent.putExtra("intent_tag_isedit",bean.getModel().getCurrentReview().getVideoReviewFlag());
                            intent.putExtra("isShowReport",bean.getModel().getCurrentReview().getShow_report_flag()+"");
                            intent.putExtra("T","1");
                        }else{
                            intent = new Intent(mContext, ResultActivity.class);
                            intent.putExtra("id",bean.getModel().getCurrentReview().getId());

                        }
                        mContext.startActivity(intent);
                    }
                });
                mTextViewStage.setBackgroundResource(R.drawable.shape_corner_gre_25);
                mTextViewCheck.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                mTextViewVideo.setTextColor(Color.parseColor("#999999"));
            }
        }

        // A new adapter and layout manager are built on every call, so a repeated plan load
        // replaces the list instead of merging into it.
        mDatas = bean.getModel().getOtherReview();

        adapter = new ReviewPlanAdapter(this,mDatas,this);
        // canScrollVertically returns false, so the RecyclerView never scrolls by itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRv.setLayoutManager(layoutManager);
        mRv.setAdapter(adapter);



    }



    @Override
    public void setReviewRecord(ReviewRecordBean bean) {

    }

    @Override
    public void setReviewStageOptions(ArrayList<ReviewStageOptions.ReviewOptionsItem> data) {

    }

    /**
     * Clicks on rows of the other-review list are received here but trigger nothing.
     */
    @Override
    public void itemClick(int a) {

    }

    @Override
    public void setUploadImgs(UplodImgResult result) {

    }
}
