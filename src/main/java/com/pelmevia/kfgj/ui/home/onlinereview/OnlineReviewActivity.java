/*
 * Shows one online review record: its stage and booked time, a two-column grid of check items and
 * a two-column grid of proposed review times, and switches the bottom buttons by the record's
 * state. initData reads the review id and edit flag from the intent and asks the presenter for the
 * stage, check list and time list. The presenter answers through the IOnlineView callbacks, which
 * refill the mCheckItems and mTimeItems lists that the adapters display. isEdit controls whether
 * times can be added or deleted and is passed on to UploadImgActivity, and setReviewStage
 * overwrites it by state. After each add, delete, submit or cancel, or a matching EventBus event,
 * the time list is fetched again, and for submit, cancel and the events the stage is fetched again
 * too.
 */
package com.pelmevia.kfgj.ui.home.onlinereview;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.adapter.ReviewCheckRVAdapter;
import com.pelmevia.kfgj.adapter.ReviewTimeRVAdapter;
import com.pelmevia.kfgj.adapter.callback.ListItemListener;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.BaseEvenBusBean;
import com.pelmevia.kfgj.bean.FxResult;
import com.pelmevia.kfgj.bean.ReviewCheckList;
import com.pelmevia.kfgj.bean.ReviewStageBean;
import com.pelmevia.kfgj.bean.ReviewTimeBean;
import com.pelmevia.kfgj.bean.UplodImgResult;
import com.pelmevia.kfgj.manager.ActivityViewManager;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.ui.home.onlinereview.cure.CureActivity;
import com.pelmevia.kfgj.ui.home.onlinereview.uploadimg.UploadImgActivity;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.pelmevia.kfgj.view.MyTimerPickerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * description:在线复查
 */

public class OnlineReviewActivity extends BaseActivity<OnlineReviewPresenter> implements IOnlineView {

    /**
     * Keys for the extras this screen puts on the UploadImgActivity intent. initData reads its own
     * input under the different literal keys "intent_tag_isedit" and "intent_tag_reviewid", not
     * these.
     */
    public static final String INTENT_TAG_TITLE = "upload_title";
    public static final String INTENT_TAG_REVIEWDATAID = "upload_reviewdataid";
    public static final String INTENT_TAG_REVIEWID = "upload_reviewid";
    public static final String INTENT_TAG_EDIT = "upload_isedit";



    private TextView mTextViewStage;
    /**
     *预约复查时间
     */
    private TextView mTextViewTime;
    /**
     *预约复查提醒
     */
    private TextView mTextViewTip;
    /**
     * Row shown instead of the time grid once the server reports a confirmed apply time in
     * setReviewTime; setReviewTimeList hides it again.
     */
    private LinearLayout mLinearLayoutSuccessTime;
    private TextView mTextViewSuccessTime;

    private RecyclerView mRecyclerViewCheck;
    private RecyclerView mRecyclerViewTime;

    private TextView mTextViewAddTime;

    /**
     * Holds the cancel, waiting-room and apply buttons; setReviewStage shows all three before
     * hiding the ones a state does not use.
     */
    private LinearLayout mLinearLayoutBottom;
    private TextView mTextViewCancel;
    private TextView mTextViewGoWait;
    private TextView mTextViewApply;

    /**
     * Review result and doctor name, filled by getFxResult; their container is made visible only
     * in state "4".
     */
    private TextView mTvResult,mTvDor;
    private LinearLayout mLlResult;

    /**
     * Backing list shared with mCheckAdapter; it is cleared and refilled in place and never
     * replaced, so the adapter keeps seeing the same instance.
     */
    private ArrayList<ReviewCheckList.ReviewCheckItem> mCheckItems;
    private ReviewCheckRVAdapter mCheckAdapter;

    /**
     * Backing list shared with mTimeAdapter; the submit click handler also reads it and requires
     * at least one entry before submitting.
     */
    private ArrayList<ReviewTimeBean.ReviewTimeItem> mTimeItems;
    private ReviewTimeRVAdapter mTimeAdapter;

    private OnlineReviewPresenter mPresenter;
    private String reviewId;
    /**
     * Set from the intent, then overwritten by setReviewStage for states "1" to "4" and set true
     * by notifyApply before the stage reloads.
     */
    private boolean isEdit=false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_online_review;
    }

    @Override
    public void initView() {
        new TitleBarManager.Builder((RelativeLayout) findViewById(R.id.include_onlinereview_titlebar),
                "在线复查").goGreenBack(this);

        mTextViewStage = (TextView) findViewById(R.id.tv_onlinereview_reviewstage);
        mTextViewTime = (TextView) findViewById(R.id.tv_onlinereview_reviewtime);
        mTextViewTip = (TextView) findViewById(R.id.tv_onlinereview_reviewtip);

        mTextViewSuccessTime = (TextView) findViewById(R.id.tv_onlinereview_successtime);
        mLinearLayoutSuccessTime = (LinearLayout) findViewById(R.id.ll_onlinereview_successtime);

        mTvResult = (TextView) findViewById(R.id.fxjieguo);
        mLlResult = (LinearLayout) findViewById(R.id.ll_fxjieguo);
        mTvDor=findViewById(R.id.fxdor);

        String tipString = mContext.getResources().getString(R.string.review_tip);
        SpannableString tipSpan = new SpannableString(tipString);
        ClickableSpan contactSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                EventBus.getDefault().post(new BaseEvenBusBean<>("evenbus_toask"));
                ActivityViewManager.getInstance().goMainActivity();
            }
        };
        // The span covers the tenth-from-last through the sixth-from-last character; for a
        // 30-character tip it starts at index 20 and ends before index 25, so characters 20 to 24
        // become the link.
        tipSpan.setSpan(contactSpan, tipString.length() - 10, tipString.length() - 5
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_80fbbc12)),
                tipString.length() - 10, tipString.length() - 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextViewTip.setText(tipSpan);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        mTextViewTip.setMovementMethod(LinkMovementMethod.getInstance());

        mRecyclerViewCheck = (RecyclerView) findViewById(R.id.rv_onlinereview_checklist);
        mRecyclerViewTime = (RecyclerView) findViewById(R.id.rv_onlinereview_reviewtimelist);

        mTextViewAddTime = (TextView) findViewById(R.id.tv_onlinereview_addtime);
        mTextViewAddTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless editing; the date picked in yyyy-MM-dd form goes to the
                // server, and addReviewTimeSuccess then reloads the time list.
                if (isEdit){
                    MyTimerPickerView.showTimePicker(OnlineReviewActivity.this
                            , new MyTimerPickerView.OnSelectListener() {
                                @Override
                                public void selectTimeCallBack(String timeStr) {
                                    mPresenter.addReviewTime(reviewId,timeStr);
                                }
                            }, "yyyy-MM-dd", true, true, true
                            , false, false);
                }
            }
        });

        initRecyclerView();

    }

    private void initRecyclerView(){
        mRecyclerViewCheck.setNestedScrollingEnabled(false);
        mRecyclerViewCheck.setHasFixedSize(true);
        mRecyclerViewCheck.setFocusable(false);
        // Two columns, and the layout manager refuses vertical scrolling, so the grid never
        // scrolls on its own.
        mRecyclerViewCheck.setLayoutManager(new GridLayoutManager(this, 2){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mCheckItems = new ArrayList<>();
        mCheckAdapter = new ReviewCheckRVAdapter(this, mCheckItems, new ListItemListener() {
            @Override
            public void onItemClick(int pos) {
                // Opens the upload screen for the tapped check item, passing the review id, the
                // item's id, its check_name and the current isEdit under the INTENT_TAG_* keys.
                Intent intent=new Intent(OnlineReviewActivity.this, UploadImgActivity.class);
                intent.putExtra(INTENT_TAG_REVIEWID,reviewId);
                intent.putExtra(INTENT_TAG_REVIEWDATAID,mCheckItems.get(pos).id);
                intent.putExtra(INTENT_TAG_TITLE,mCheckItems.get(pos).check_name);
                intent.putExtra(INTENT_TAG_EDIT,isEdit);
                startActivity(intent);
            }
        });
        mRecyclerViewCheck.setAdapter(mCheckAdapter);

        mRecyclerViewTime.setNestedScrollingEnabled(false);
        mRecyclerViewTime.setHasFixedSize(true);
        mRecyclerViewTime.setFocusable(false);
        mRecyclerViewTime.setLayoutManager(new GridLayoutManager(this, 2){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mTimeItems = new ArrayList<>();
        mTimeAdapter = new ReviewTimeRVAdapter(this, mTimeItems, new ListItemListener() {
            @Override
            public void onItemClick(int pos) {
                // A tap deletes the entry only while editing, using the entry's own id;
                // deleteReviewTimeSuccess then fetches the list again.
                if (isEdit){
                    mPresenter.deleteReviewTime(mTimeItems.get(pos).id);
                }
            }
        });
        mRecyclerViewTime.setAdapter(mTimeAdapter);

        // These buttons are looked up here, but their listeners are attached only in
        // setReviewStage.
        mLinearLayoutBottom = (LinearLayout) findViewById(R.id.ll_onlinereview_bottombtn);
        mTextViewCancel = (TextView) findViewById(R.id.tv_onlinereview_cancelreview);
        mTextViewGoWait = (TextView) findViewById(R.id.tv_onlinereview_gowaitroom);
        mTextViewApply = (TextView) findViewById(R.id.tv_onlinereview_apply);

    }

    @Override
    public OnlineReviewPresenter initPresenter() {
        // Also kept in mPresenter, because the click handlers and callbacks call it directly.
        mPresenter = new OnlineReviewPresenter(this);
        return mPresenter;
    }

    @Override
    public void initData() {
        String edit = getIntent().getStringExtra("intent_tag_isedit");
        reviewId = getIntent().getStringExtra("intent_tag_reviewid");
        // isEdit becomes true only when the extra equals "1"; any other string gives false.
        isEdit=edit.equals("1");
        handleData();
    }

    private void handleData(){
        // Three separate requests, each answered through its own callback: setReviewStage,
        // setReviewCheckList, and either setReviewTime or setReviewTimeList.
        mPresenter.getReviewStage(reviewId);
        mPresenter.getReviewCheckList(reviewId);
        mPresenter.getReviewTimeList(reviewId);
    }

    @Override
    public void setReviewStage(ReviewStageBean reviewStageBean) {
        mTextViewStage.setText(reviewStageBean.stage);
        mTextViewTime.setText(reviewStageBean.time);
        // All buttons are shown first so that each state hides only what it does not need;
        // otherwise a button hidden by an earlier state would stay hidden after a reload.
        mLinearLayoutBottom.setVisibility(View.VISIBLE);
        mTextViewGoWait.setVisibility(View.VISIBLE);
        mTextViewCancel.setVisibility(View.VISIBLE);
        mTextViewApply.setVisibility(View.VISIBLE);
        // State "1" is editable with only the submit button. "2" is read-only with only the
        // cancel-application button. "3" is read-only with the cancel and waiting-room buttons.
        // "4" hides the buttons and the add-time control and shows and fetches the result. Any
        // other value leaves isEdit and the listeners as they were, with all buttons visible.
        switch (reviewStageBean.review_state){
            case "1":
                isEdit=true;
                mTextViewApply.setText("提交申请");
                mTextViewCancel.setVisibility(View.GONE);
                mTextViewGoWait.setVisibility(View.GONE);
                mTextViewApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mTimeItems!=null&&mTimeItems.size()!=0){
                            mPresenter.submitReview(reviewId);
                        }else {
                            ToastUtils.toast(mContext,"请添加复查时间！");
                        }
                    }
                });
                break;
            case "2":
                isEdit=false;
                mTextViewApply.setText("取消申请");
                mTextViewCancel.setVisibility(View.GONE);
                mTextViewGoWait.setVisibility(View.GONE);
                mTextViewApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.cancelReview(reviewId);
                    }
                });
                break;
            case "3":
                isEdit=false;
                mTextViewApply.setVisibility(View.GONE);
                mTextViewCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.cancelReview(reviewId);
                    }
                });
                mTextViewGoWait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens CureActivity with the review id under the extra key "reviewId".
                        Intent intent=new Intent(OnlineReviewActivity.this, CureActivity.class);
                        intent.putExtra("reviewId",reviewId);
                        startActivity(intent);
                    }
                });
                break;
            case "4":
                isEdit=false;
                mLinearLayoutBottom.setVisibility(View.GONE);
                mTextViewAddTime.setVisibility(View.GONE);
                mLlResult.setVisibility(View.VISIBLE);
                mPresenter.getFxResult(reviewId);
                break;
            default:
                break;
        }
    }

    @Override
    public void getFxResult(FxResult res) {
        // the presenter passes null when the result has no model
        if (res==null||res.getModel()==null){
            return;
        }
        mTvResult.setText("复查结果："+res.getModel().getReview_result());
        mTvDor.setText("复查医生："+res.getModel().getReview_doc_name());
    }

    @Override
    public void setReviewTime(String time) {
        // A confirmed apply time replaces the grid with a single text row.
        mRecyclerViewTime.setVisibility(View.GONE);
        mLinearLayoutSuccessTime.setVisibility(View.VISIBLE);
        mTextViewSuccessTime.setText(time);
    }

    @Override
    public void setReviewCheckList(ArrayList<ReviewCheckList.ReviewCheckItem> checklist) {
        // The presenter calls this only with a non-empty list.
        mCheckItems.clear();
        mCheckItems.addAll(checklist);
        mCheckAdapter.notifyDataSetChanged();
    }

    @Override
    public void setReviewTimeList(ArrayList<ReviewTimeBean.ReviewTimeItem> timelist) {
        // Undoes the swap made by setReviewTime so the grid is visible again.
        mRecyclerViewTime.setVisibility(View.VISIBLE);
        mTextViewSuccessTime.setText("");
        mLinearLayoutSuccessTime.setVisibility(View.GONE);
        // The presenter sends null when there are no times; the list is then emptied, so the
        // submit button will refuse.
        if (timelist!=null){
            mTimeItems.clear();
            mTimeItems.addAll(timelist);
        }else {
            mTimeItems.clear();
        }

        mTimeAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUploadImgs(UplodImgResult uplodImgResult) {

    }

    @Override
    public void setPath(String h5path) {

    }

    @Override
    public void addReviewTimeSuccess() {
        // Reloads the whole time list from the server instead of inserting into mTimeItems
        // locally.
        mPresenter.getReviewTimeList(reviewId);
    }

    @Override
    public void deleteReviewTimeSuccess() {
        mPresenter.getReviewTimeList(reviewId);
    }

    @Override
    public void notifyApply() {
        // isEdit is set true first and then overwritten by setReviewStage for states "1" to "4";
        // the check list is not reloaded.
        isEdit=true;
        mPresenter.getReviewStage(reviewId);
        mPresenter.getReviewTimeList(reviewId);
    }

    @Override
    public void onEvenBusCallBack(BaseEvenBusBean event) {
        super.onEvenBusCallBack(event);
        if (event!=null){
            switch (event.getTag()){
                // Both tags lead to the same refresh; other tags get only the base class handling.
                case "evenbus_refresh_review":
                case "evenbus_end_review":
                    notifyApply();
                    break;
            }
        }
    }
}
