/*
 * Runs the waiting-room screen for one review: it joins the room on the server, shows the patients
 * waiting there in a four-column grid, and leaves the room when the screen is destroyed. initData
 * sends state "1" through CurePresenter. When that succeeds, setCureStateSuccess asks for the
 * first patient list, and a single-thread scheduler asks again every 30 seconds. Each list reaches
 * setCurePerson, which refills the one ArrayList the adapter holds. onDestroy stops the scheduler
 * and sends state "2". An "evenbus_end_review" event closes the screen early, and that also goes
 * through onDestroy.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.cure;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.adapter.CureRVAdapter;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.BaseEvenBusBean;
import com.pelmevia.kfgj.bean.CurePersonBean;
import com.pelmevia.kfgj.manager.ActivityViewManager;
import com.pelmevia.kfgj.manager.HuanXinManager;
import com.pelmevia.kfgj.utils.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 候诊室
 */
public class CureActivity extends BaseActivity<CurePresenter> implements ICureView {
    /**
     * Read from the "reviewId" intent extra in initData; every state change and every list request
     * for this screen carries it.
     */
    private String reviewId;
    private RecyclerView mRecyclerView;
    /**
     * Created once in initView and handed to CureRVAdapter; it is only cleared and refilled
     * afterwards, never replaced, so the adapter keeps seeing the current data.
     */
    private ArrayList<CurePersonBean.CurePersonItem> mCureItems;
    private CureRVAdapter mAdapter;
    private CurePresenter mPresenter;
    private TextView mTextViewTip;
    private ScheduledExecutorService mScheduleService;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cure;
    }

    @Override
    public void initData() {
        reviewId = getIntent().getStringExtra("reviewId");
        // Joins the waiting room ("1"). The first list load waits for this call to succeed (see
        // setCureStateSuccess). It uses mPresenter, so initPresenter must have run before this
        // point.
        mPresenter.setCureState(reviewId, "1");
        mScheduleService = Executors.newScheduledThreadPool(1);
        HuanXinManager.resetConnect(this);//断开环信
        HuanXinManager.hxLogin();//重新连接
        // Refreshes the patient list every 30 seconds, timed by the single pool thread; the request
        // is made on the UI thread, where its observer's wait dialog can be built. The first run is
        // 30 seconds in; the list shown before then comes from setCureStateSuccess.
        mScheduleService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(() -> mPresenter.getCurePerson(reviewId));
            }
        },30,30,TimeUnit.SECONDS);
    }

    @Override
    public CurePresenter initPresenter() {
        mPresenter = new CurePresenter(this);
        return mPresenter;
    }

    @Override
    public void initView() {
        mTextViewTip = findViewById(R.id.tv_cure_tip);
        String text = mContext.getResources().getString(R.string.waiting_tip);
        SpannableString spannableString = new SpannableString(text);
        // The clickable, coloured span covers the last 5 characters of waiting_tip, so the string
        // must be at least 5 characters long or setSpan throws. For a 20-character text, the span
        // runs from 15 to 20. A tap posts "evenbus_toask" and then returns to the main activity.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                EventBus.getDefault().post(new BaseEvenBusBean("evenbus_toask"));
                ActivityViewManager.getInstance().goMainActivity();
            }
        },text.length()-5,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_fbbc12)),
                text.length()-5,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextViewTip.setText(spannableString);
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpan.
        mTextViewTip.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.ll_cure_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecyclerView = findViewById(R.id.rv_cure_personlist);
        mCureItems = new ArrayList<>();
        mAdapter = new CureRVAdapter(this,mCureItems);
        // Four patients per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,4));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        // Shutting down cancels the periodic refresh, so no getCurePerson call is queued after the
        // screen is gone.
        if(mScheduleService!=null&&(!mScheduleService.isShutdown()||mScheduleService.isTerminated())){
            mScheduleService.shutdown();
        }
        super.onDestroy();
        // Leaves the waiting room ("2"). The reply only reaches the logging branch of
        // setCureStateSuccess.
        mPresenter.setCureState(reviewId,"2");
    }

    @Override
    public void onEvenBusCallBack(BaseEvenBusBean evenbus) {
        super.onEvenBusCallBack(evenbus);
        if(evenbus!=null) {
            // Other tags are ignored here; the base class has already seen the event through
            // super.
            switch (evenbus.getTag()) {
                case "evenbus_end_review":
                    finish();
                    break;
            }
        }
    }

    @Override
    public void setCurePerson(ArrayList<CurePersonBean.CurePersonItem> items) {
        // Clears the list first, so a null or empty result leaves the grid empty instead of
        // showing the last list. notifyDataSetChanged then redraws every cell.
        mCureItems.clear();
        if(items!=null&&items.size()!=0){
            mCureItems.addAll(items);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setCureStateSuccess(String state) {
        // "1" is the join sent from initData, so a successful join triggers the first list
        // request. Any other state, which here can only be the "2" sent from onDestroy, is only
        // logged.
        if(state.equals("1")){//上线
            mPresenter.getCurePerson(reviewId);
        }else{//下线
            LogUtils.e("离开候诊室成功！");
        }
    }
}
