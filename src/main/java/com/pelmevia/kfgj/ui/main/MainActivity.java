/*
 * Main screen with four bottom tabs, indexed 0 to 3 as home, remind, ask and mine. Their views and
 * their dark and light icons sit in parallel arrays that MainPresenter.clickButtonTab uses to
 * switch tabs. initPresenter builds the FragmentController that the presenter and onActivityResult
 * share, initView fills the arrays, and initData sets up the fragments, selects tab 0, calls
 * HuanXinManager.resetConnect, registers the incoming-call receiver and starts a version check.
 * Requests to open the ask tab arrive as event-bus events or as a static BaseApi flag, and
 * onResume applies them. Back presses go to the ask page first; otherwise a second press within
 * two seconds is needed to leave.
 */
package com.pelmevia.kfgj.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.BaseEvenBusBean;
import com.pelmevia.kfgj.bean.CheckVersionBean;
import com.pelmevia.kfgj.bean.DownloadApkBean;
import com.pelmevia.kfgj.manager.FragmentController;
import com.pelmevia.kfgj.manager.HuanXinManager;
import com.pelmevia.kfgj.server.api.BaseApi;
import com.pelmevia.kfgj.ui.ask.AskFragment;
import com.pelmevia.kfgj.updateapk.UpdateApkActivity;
import com.pelmevia.kfgj.utils.SoftKeyBoardListener;
import com.pelmevia.kfgj.utils.StatuBarUtils;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.CallReceiver;

import java.lang.reflect.Method;

public class MainActivity extends BaseActivity<MainPresenter> implements IMainView {

    private MainPresenter mPresenter;

    private TextView mTextViewHome;
    private TextView mTextViewRemind;
    private TextView mTextViewAsk;
    private TextView mTextViewMine;
    private ImageView mImageViewHome;
    private ImageView mImageViewRemind;
    private ImageView mImageViewAsk;
    private ImageView mImageViewMine;

    /**
     * The four arrays are parallel by tab index. onClick and changeModel pass an index into them,
     * so every index used must stay below 4.
     */
    private ImageView[] mImageViews = new ImageView[4];
    private TextView[] mTextViews = new TextView[4];
    private int[] mDarkDrawables = new int[4];
    private int[] mLightDrawables = new int[4];

    private FragmentController mFragmentController;
    private LinearLayout mLlBottom;
    private CallReceiver callReceiver;
    private String isAsk;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    public MainPresenter initPresenter() {
        mFragmentController = new FragmentController(this);
        mPresenter = new MainPresenter(this, mFragmentController);
        return mPresenter;
    }

    @Override
    public void initView() {
        mTextViewHome = (TextView) findViewById(R.id.tv_main_home);
        mTextViewRemind = (TextView) findViewById(R.id.tv_main_remind);
        mTextViewAsk = (TextView) findViewById(R.id.tv_main_ask);
        mTextViewMine = (TextView) findViewById(R.id.tv_main_mine);
        mImageViewHome = (ImageView) findViewById(R.id.iv_main_home);
        mImageViewRemind = (ImageView) findViewById(R.id.iv_main_remind);
        mImageViewAsk = (ImageView) findViewById(R.id.iv_main_ask);
        mImageViewMine = (ImageView) findViewById(R.id.iv_main_mine);
        mLlBottom = (LinearLayout) findViewById(R.id.ll_soft);
        checkDeviceHasNavigationBar(this);
        mTextViews[0] = mTextViewHome;
        mTextViews[1] = mTextViewRemind;
        mTextViews[2] = mTextViewAsk;
        mTextViews[3] = mTextViewMine;

        mImageViews[0] = mImageViewHome;
        mImageViews[1] = mImageViewRemind;
        mImageViews[2] = mImageViewAsk;
        mImageViews[3] = mImageViewMine;

        mDarkDrawables[0] = R.mipmap.homeno;
        mDarkDrawables[1] = R.mipmap.tixingno;
        mDarkDrawables[2] = R.mipmap.zixunno;
        mDarkDrawables[3] = R.mipmap.wodeno;

        mLightDrawables[0] = R.mipmap.homeyes;
        mLightDrawables[1] = R.mipmap.tixingyes;
        mLightDrawables[2] = R.mipmap.zixunyes;
        mLightDrawables[3] = R.mipmap.wodeyes;

        StatuBarUtils.getScreenSize(this);
    }

    /**
     * Starts from the platform's config_showNavigationBar resource. It then reads the
     * qemu.hw.mainkeys system property by reflection, because SystemProperties is not public API:
     * "1" forces false and "0" forces true. Any other value, or any reflection failure, keeps the
     * resource value.
     */
    private boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;

    }

    private void getNavigationBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(this,55));
        lp.setMargins(0, 0, 0, height);
        mLlBottom.setLayoutParams(lp);

    }

    /**
     * Example: 55 dp on a screen with density 2.0 gives 110.0, and the int cast drops any
     * fraction, so 27.5 becomes 27.
     */
    private int dip2px(Context context, float dpValue){// dp --> px
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    public static final int Intent_PHOTO_REQUESTCODE = 15;

    @Override
    public void initData() {
        mPresenter.initFragment();
        mPresenter.clickButtonTab(0, mImageViews, mTextViews, mDarkDrawables, mLightDrawables);

        HuanXinManager.resetConnect(this);
        //注册来电广播
        callReceiver = new CallReceiver();
        // The receiver is registered for the Hyphenate call manager's incoming-call action and is
        // unregistered in onDestroy.
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        registerReceiver(callReceiver, callFilter);
        mPresenter.checkVersion("005");
    }

    /**
     * Only an OK result with request code 15 is handled, and it is passed on only when the current
     * fragment is an AskFragment. Other results are dropped here after super has run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Intent_PHOTO_REQUESTCODE:
                    if (mFragmentController.getCurrentFragment() instanceof AskFragment) {
                        ((AskFragment) mFragmentController.getCurrentFragment()).onActivityResult(requestCode, resultCode, data);
                    }
                    break;
            }
        }

    }

    /**
     * Static, so every instance shares the double-press state. The handler's only job is to clear
     * the flag when the delayed message arrives.
     */
    private static boolean isExit = false;
    private static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * 退出应用
     */
    private void exit(){
        // The first press sets the flag, shows a toast and schedules the reset after 2000 ms. A
        // second press before that message arrives finishes the activity.
        if(!isExit){
            isExit = true;
            ToastUtils.toast(this, "再按一次返回键退出程序");
            mHandler.sendEmptyMessageDelayed(0, 2000);
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Because && short-circuits, goBack is called only when the current fragment is an
        // AskFragment. A true result, or any other fragment, falls through to exit.
        if (mFragmentController.getCurrentFragment() instanceof AskFragment && !((AskFragment) mFragmentController.getCurrentFragment()).goBack()) {
            // the ask page consumed the back press
        } else {
            exit();
        }
    }

    /**
     * Maps the four tab containers to indices 0 to 3, in the same order as the arrays filled in
     * initView.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_main_home:
                mPresenter.clickButtonTab(0, mImageViews, mTextViews, mDarkDrawables, mLightDrawables);
                break;
            case R.id.ll_main_remind:
                mPresenter.clickButtonTab(1, mImageViews, mTextViews, mDarkDrawables, mLightDrawables);
                break;
            case R.id.ll_main_ask:
                mPresenter.clickButtonTab(2, mImageViews, mTextViews, mDarkDrawables, mLightDrawables);
                break;
            case R.id.ll_main_mine:
                mPresenter.clickButtonTab(3, mImageViews, mTextViews, mDarkDrawables, mLightDrawables);
                break;

        }
    }


    /**
     * Hides the bottom tab bar while the soft keyboard is showing and shows it again when the
     * keyboard hides; the height argument is not used.
     */
    private SoftKeyBoardListener.OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
        @Override
        public void keyBoardShow(int height) {
            mLlBottom.setVisibility(View.GONE);
        }

        @Override
        public void keyBoardHide(int height) {
            mLlBottom.setVisibility(View.VISIBLE);
        }
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity recreated from saved state is finished at once, before the keyboard listener
        // is registered, so the listener is set up only on a fresh launch.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        SoftKeyBoardListener.setListener(this, onSoftKeyBoardChangeListener);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(callReceiver);
        super.onDestroy();
    }

    private static final String TAG_EVENBUS_TOASK = "evenbus_toask";
    private static final String TAG_EVENBUS_TOASK_QUESTION = "evenbus_toask_question";
    private String questionId;
    private boolean isGoAsk = false;

    /**
     * Both tags set isGoAsk for onResume to act on. The plain ask tag sets the question id to an
     * empty string, while the question tag stores the event object, which must be a String or the
     * cast throws ClassCastException. Null events and empty tags are ignored.
     */
    @Override
    public void onEvenBusCallBack(BaseEvenBusBean event) {
        super.onEvenBusCallBack(event);
        if (null == event || TextUtils.isEmpty(event.getTag())) return;
        switch (event.getTag()) {
            case TAG_EVENBUS_TOASK:
                setQuestionId("");
                isGoAsk = true;
                break;
            case TAG_EVENBUS_TOASK_QUESTION:
                String id = (String) event.getObject();
                setQuestionId(id);
                isGoAsk = true;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAsk = getIntent().getStringExtra("isAsk");
        // Each flag is cleared before switching to tab 2, so a request is applied once. If both
        // flags are set, clickButtonTab runs twice with the same index.
        if (isGoAsk) {
            isGoAsk = false;
            changeModel(2);
        }
        if (BaseApi.isToAsk) {
            BaseApi.isToAsk = false;
            changeModel(2);
        }
    }

    /**
     * Public way to switch tabs by index, using the same arrays as onClick; for example, onResume
     * passes 2 for the ask tab.
     */
    public void changeModel(int position) {
        mPresenter.clickButtonTab(position, mImageViews, mTextViews, mDarkDrawables, mLightDrawables);
    }

    @Override
    public void getVersionSuccess(DownloadApkBean downloadApkBean) {
        // haveNewVersion is compared as the string "1". Null or empty is checked first, so a
        // missing value does not open the update screen.
        if (!TextUtils.isEmpty(downloadApkBean.haveNewVersion) && downloadApkBean.haveNewVersion.equals("1")) {
            Intent intent = new Intent(MainActivity.this, UpdateApkActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("updateapkinfo", downloadApkBean);
            bundle.putString("haveclear", "main");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void checkVersionSuccess(CheckVersionBean checkVersionBean) {
        // Here the flag is numeric. Both version callbacks pass the bean under "updateapkinfo" and
        // "main" under "haveclear" to UpdateApkActivity.
        if (checkVersionBean.getHaveNewVersion() == 1) {//1：有新版本
            Intent intent = new Intent(MainActivity.this, UpdateApkActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("updateapkinfo", checkVersionBean);
            bundle.putString("haveclear", "main");
            intent.putExtras(bundle);
            startActivity(intent);

        }
    }


    /**
     * Null until an ask event arrives, and an empty string after the ask event that carries no
     * question.
     */
    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
