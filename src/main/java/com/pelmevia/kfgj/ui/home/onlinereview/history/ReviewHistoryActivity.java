/*
 * Lists a patient's review history and lets the user add or swipe-delete entries through
 * ReviewHistoryPresenter. onResume fetches the history each time, and setReviewHistory or
 * setReviewHistoryError shows the result or the error layout. Tapping add fetches stage options,
 * shows them in a ReviewHistoryPicker, and asks the presenter to create a review for a stage
 * flagged "1". setAddReview then opens OlineWebView for the new review. A swipe delete records the
 * row's id by position in mPendingDeleteIds, and deleteReviewHistorySuccess uses that id to find
 * which row to drop.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.history;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.adapter.ReviewHistoryRVAdapter;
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
import com.pelmevia.kfgj.ui.home.onlinereview.OlineWebView;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class ReviewHistoryActivity extends BaseActivity<ReviewHistoryPresenter> implements IReviewHistoryView{

    public static final String INTENT_TAG_REVIEWID = "intent_tag_reviewid";
    public static final String INTENT_TAG_ISEDIT = "intent_tag_isedit";

    /**
     * The same object initPresenter returns; every presenter call in this class goes through this
     * field.
     */
    private ReviewHistoryPresenter mPresenter;

    private SwipeMenuRecyclerView mRecyclerView;
    private TextView mTextViewAdd;
    private View mErrorLayout;
    private Button btReload;

    private ArrayList<ReviewHistoryBean.ReviewHistoryItem> mDatas;
    private ReviewHistoryRVAdapter mAdapter;
    /**
     * Maps the adapter position of a requested delete to the id of the row at that position when
     * it was requested. The entry is removed when deleteReviewHistorySuccess reports that
     * position. A second delete at the same position before then replaces the recorded id.
     */
    private final HashMap<Integer, Object> mPendingDeleteIds = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_review_history;
    }

    @Override
    public void initData() {

    }

    @Override
    public ReviewHistoryPresenter initPresenter() {
        mPresenter = new ReviewHistoryPresenter(this);
        return mPresenter;
    }

    @Override
    public void initView() {
        TitleBarManager.Builder builder = new TitleBarManager.Builder((RelativeLayout) findViewById(R.id.include_reviewhistory_titlebar), "复查记录");
        builder.goGreenBack(this);
        mRecyclerView = findViewById(R.id.srv_reviewhistory_list);
        mTextViewAdd = findViewById(R.id.tv_reviewhistory_add);
        mErrorLayout = findViewById(R.id.error_layout);
        btReload = findViewById(R.id.state_layout_error_bt);
        btReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the same fetch onResume makes; on success, setReviewHistory hides the
                // error layout again.
                mPresenter.getReviewHistory();
            }
        });
        mTextViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.getReviewStageOptions();
            }
        });
        initRecyclerView();
    }

    private void initRecyclerView() {
        // 设置菜单创建器。
        mRecyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            // Computed once when the creator is made, then reused for the menu of every row.
            int itemWidth = getResources().getDimensionPixelSize(R.dimen.dp_90);
            int itemHeight = -1;
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                // 菜单项。
                SwipeMenuItem deleteItem = new SwipeMenuItem(ReviewHistoryActivity.this)
                        .setBackgroundColor(getResources().getColor(R.color.color_ff0000))
                        .setText("删除")       // 文字。
                        .setTextColor(Color.WHITE)  // 文字颜色。
                        .setTextSize(15)    // 文字大小。
                        .setWidth(itemWidth)
                        .setHeight(itemHeight);
                rightMenu.addMenuItem(deleteItem);// 在Item右侧添加一个菜单。
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();

                int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                // -1 为右侧菜单
                if (direction == -1) {
                    // adapterPosition indexes mDatas directly; the same position is passed back to
                    // deleteReviewHistorySuccess, which removes the row whose id was recorded here.
                    mPendingDeleteIds.put(adapterPosition, mDatas.get(adapterPosition).id);
                    mPresenter.deleteReviewHistory(adapterPosition, mDatas.get(adapterPosition).id);
                }
            }
        });
        // The adapter keeps this list instance, so later updates change mDatas in place instead of
        // assigning a new list.
        mDatas = new ArrayList<>();
        mAdapter = new ReviewHistoryRVAdapter(this, mDatas, new ReviewHistoryRVAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {

            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from OlineWebView after adding a review, so
        // the list is fetched again each time the screen comes back.
        mPresenter.getReviewHistory();
    }

    @Override
    public void setReviewHistory(ArrayList<ReviewHistoryBean.ReviewHistoryItem> datas) {
        mErrorLayout.setVisibility(View.GONE);
        // Using clear plus addAll keeps the list the adapter holds, so notifyDataSetChanged shows
        // the new rows.
        mDatas.clear();
        mDatas.addAll(datas);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAddReview(AddReviewBean bean) {
        // Opens the page for the newly created review, passing its id under INTENT_TAG_REVIEWID
        // and "1" under INTENT_TAG_ISEDIT.
        Intent intent = new Intent(this, OlineWebView.class);
        intent.putExtra(INTENT_TAG_REVIEWID, bean.id);
        intent.putExtra(INTENT_TAG_ISEDIT, "1");
        startActivity(intent);

    }

    @Override
    public void setPicInfo(ResultBean resultBean) {

    }

    @Override
    public void setReviewList(ReviewListBean bean) {

    }

    @Override
    public void setReviewStageOptions(ArrayList<ReviewStageOptions.ReviewOptionsItem> datas) {
        // The picker lists the stage names in the same order as datas, so the options1 it reports
        // indexes datas directly.
        new ReviewHistoryPicker(this,
                datas,
                new ReviewHistoryPicker.OnPickerOptionsClickListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // Only a stage whose choice_flag is "1" starts a review. For example,
                        // picking index 2 whose flag is "0" shows a toast and makes no presenter
                        // call.
                        if (datas.get(options1).choice_flag.equals("1")) {
                            mPresenter.addReview(datas.get(options1).id);
                        } else {
                            ToastUtils.toast(ReviewHistoryActivity.this, "所选阶段无需复查！");
                        }
                    }
                }).show();
    }

    @Override
    public void setReviewHistoryError() {
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void addPicInfo() {

    }

    @Override
    public void deleteReviewHistorySuccess(int position) {
        // Removes the row whose id was captured when the delete was requested.
        Object id = mPendingDeleteIds.remove(position);
        // The row is searched for by id rather than removed at position, because setReviewHistory
        // may have replaced the list between request and success. If no row matches, nothing is
        // removed but the adapter is still refreshed.
        for (int i = 0; i < mDatas.size(); i++) {
            // Comparing the String.valueOf text avoids reference equality, so two separate objects
            // that both print "12" still match.
            if (String.valueOf(mDatas.get(i).id).equals(String.valueOf(id))) {
                mDatas.remove(i);
                // Stops at the first match, so each success removes at most one row.
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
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
