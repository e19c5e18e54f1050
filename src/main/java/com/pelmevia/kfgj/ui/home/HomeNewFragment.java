/*
 * On each resume the presenter's reply fills the health text and the step count. EventBus step
 * events then raise the count and mark it changed. Pausing or hiding the tab uploads it, and a
 * successful upload clears the changed flag. mSteps, mStepsChanged and mStepsDate are shared by
 * these paths. initPresenter must run before initView, which BaseFragment guarantees, because
 * initView already uses the presenter.
 */
package com.pelmevia.kfgj.ui.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.BaseEvenBusBean;
import com.pelmevia.kfgj.bean.HealthDataHomeBean;
import com.pelmevia.kfgj.bean.selectAgreeInfo;
import com.pelmevia.kfgj.constant.UserInfoConstant;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.BaseApi;
import com.pelmevia.kfgj.ui.agreement.Agreementctivity;
import com.pelmevia.kfgj.ui.home.deviceManage.DeviceListActivty;
import com.pelmevia.kfgj.ui.home.healthmanage.theycount.TheyCountActivity;
import com.pelmevia.kfgj.ui.home.question.HealthAssessActivity;
import com.pelmevia.kfgj.ui.home.question.QuestionnaireActivity;
import com.pelmevia.kfgj.ui.login.LoginActivity1;
import com.pelmevia.kfgj.utils.DataUtils;
import com.pelmevia.kfgj.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home tab: HomeFragment's banner and tiles, plus what HomePresenter offers beyond them.
 * Today's health data opens the health assessment; today's steps (the server's count, raised by
 * each step the step service reports, and uploaded when the tab is left) open the step screen;
 * the questionnaire and device entries; and the privacy agreement: a signed-in user whose consent
 * is not on record is shown the agreement screen, whose button records it with insertAgreeInfo.
 */
public class HomeNewFragment extends HomeFragment {

    private TextView mTextViewHealth;
    private TextView mTextViewSteps;
    /**
     * The latest reply, passed whole to the assessment screen.
     */
    private HealthDataHomeBean mHealthData;
    /**
     * Within one day, a server reply never lowers this count.
     */
    private int mSteps;
    /**
     * Set by each local step and cleared only on a successful upload, so a failed upload is
     * retried on the next pause or hide.
     */
    private boolean mStepsChanged;
    /**
     * Date of the previous reply, used to detect that the day has changed.
     */
    private String mStepsDate;
    private HomePresenter mHomePresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_new;
    }

    @Override
    protected HomePresenter initPresenter() {
        // A typed reference to the same HomePresenter that the base class keeps, so its
        // home-specific calls need no cast.
        mHomePresenter = super.initPresenter();
        return mHomePresenter;
    }

    @Override
    protected void initView(View view) {
        // The base class first wires up the banner and tiles.
        super.initView(view);
        mTextViewHealth = view.findViewById(R.id.tv_homenew_health);
        mTextViewSteps = view.findViewById(R.id.tv_homenew_steps);
        view.findViewById(R.id.ll_homenew_health).setOnClickListener(this);
        view.findViewById(R.id.ll_homenew_steps).setOnClickListener(this);
        view.findViewById(R.id.ll_homenew_question).setOnClickListener(this);
        view.findViewById(R.id.ll_homenew_device).setOnClickListener(this);
        // Balanced by the unregister in onDestroyView. A view created again after being destroyed
        // registers afresh without EventBus rejecting a double registration.
        EventBus.getDefault().register(this);
        // Only for UserType 1, and only while the cached flag isn't "1". Once consent has been
        // seen, later views skip the request.
        if (UserInfoConstant.UserType == 1 && !"1".equals(BaseApi.SelectAgreeInfo)) {
            mHomePresenter.selectAgreeInfo(WorkPreference.INSTANCE.getYinsiID());
        }
    }

    /**
     * Records the user's consent to the privacy agreement. Called by the agreement screen on a
     * fresh instance, so it uses a presenter of its own with no context (and no wait dialog).
     */
    public void insertAgreeInfo() {
        new HomePresenter(this).insertAgreeInfo(WorkPreference.INSTANCE.getYinsiID());
    }

    @Override
    public void selectAgreeInfo(selectAgreeInfo bean) {
        // Cached for the process. Any value other than "1" leaves the query to run again next time
        // and opens the agreement screen now.
        BaseApi.SelectAgreeInfo = bean.model;
        if (!"1".equals(bean.model)) {
            startActivity(new Intent(getActivity(), Agreementctivity.class));
        }
    }

    @Override
    public void getHealthDataByDate(HealthDataHomeBean healthDataBean) {
        mHealthData = healthDataBean;
        HealthDataHomeBean.ModelBean model = healthDataBean.getModel();
        // If the conclusion is empty, the text already shown stays.
        if (model.getAssessData() != null && !TextUtils.isEmpty(model.getAssessData().getAssess_conclusion())) {
            mTextViewHealth.setText(model.getAssessData().getAssess_conclusion());
        }
        String today = DataUtils.getDate();
        // If the previous reply was for another day, the local count goes back to 0 before today's
        // figure is applied. The first reply (mStepsDate null) never resets.
        if (mStepsDate != null && !today.equals(mStepsDate)) {
            mSteps = 0;
            mTextViewSteps.setText(String.valueOf(mSteps));
        }
        mStepsDate = today;
        if (model.getHealthItemData() != null && !TextUtils.isEmpty(model.getHealthItemData().getStepNum())) {
            // The server may lag behind steps counted locally since the last upload. With 120
            // local and 100 from the server the count stays 120; a server value of 150 raises it
            // to 150. Parsing as double and truncating accepts "1234.0" as 1234.
            mSteps = Math.max(mSteps, (int) Double.parseDouble(model.getHealthItemData().getStepNum()));
            mTextViewSteps.setText(String.valueOf(mSteps));
        }
    }

    /**
     * Delivered on the main thread, so setText may run here whichever thread posted the event.
     * Only tag "bs" counts, one step per event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStepEvent(BaseEvenBusBean event) {
        if ("bs".equals(event.getTag())) {
            mSteps++;
            mStepsChanged = true;
            mTextViewSteps.setText(String.valueOf(mSteps));
        }
    }

    @Override
    public void onAddBsSuccess() {
        mStepsChanged = false;
    }

    private void uploadSteps() {
        // Skipped when nothing changed since the last successful upload, or when the user is not
        // UserType 1.
        if (mStepsChanged && UserInfoConstant.UserType == 1) {
            mHomePresenter.addBs(DataUtils.getDate(), String.valueOf(mSteps));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserInfoConstant.UserType == 1) {
            // Refreshed on every resume, so returning from another screen shows the server's
            // current data.
            mHomePresenter.getHealthDataByDate();
        }
    }

    @Override
    public void onPause() {
        // Runs before super.onPause, while the presenter is still attached.
        uploadSteps();
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When tabs are switched by show and hide the fragment is not paused, so hiding is the
        // other moment steps get uploaded.
        if (hidden) {
            uploadSteps();
        }
    }

    @Override
    public void onDestroyView() {
        // Must mirror the register in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Each known tile picks its target. Any other id goes to HomeFragment's handler and
        // returns here.
        switch (view.getId()) {
            case R.id.ll_homenew_health:
                // The assessment screen needs today's readings; without them it is not opened.
                intent = mHealthData == null || mHealthData.getModel().getHealthItemData() == null ? null
                        : new Intent(getActivity(), HealthAssessActivity.class).putExtra("data", mHealthData);
                break;
            case R.id.ll_homenew_steps:
                // The current count, local steps included, goes to the step screen as a string.
                intent = new Intent(getActivity(), TheyCountActivity.class).putExtra("bs", String.valueOf(mSteps));
                break;
            case R.id.ll_homenew_question:
                intent = new Intent(getActivity(), QuestionnaireActivity.class);
                break;
            case R.id.ll_homenew_device:
                intent = new Intent(getActivity(), DeviceListActivty.class);
                break;
            default:
                super.onClick(view);
                return;
        }
        // A UserType 0 user is sent to login whatever tile was tapped, even health without data.
        // The flags clear the task, so login is left as the only screen.
        if (UserInfoConstant.UserType == 0) {
            intent = new Intent(getActivity(), LoginActivity1.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (intent == null) {
            // Shown only to a user who is not UserType 0 and has no health reply, or a reply
            // without today's readings; the toast says no health data for today yet.
            ToastUtils.toast(getActivity(), "暂无今日健康数据");
            return;
        }
        startActivity(intent);
    }
}
