/*
 * Keeps a ViewPager and two tab labels in step both ways: tapping a tab sets the page, and a page
 * change recolours the tabs. initView finds the views and wires both listeners, and initData,
 * which uses those views, sets the adapter from the presenter's fragments and marks tab 0. The
 * ILoginView callbacks are left empty here.
 */
package com.pelmevia.kfgj.ui.login;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.ui.home.question.FragmentsAdapter;

import java.util.ArrayList;

/**
 * Log-in and registration as two pages (LoginPresenter.getFragments: 0 log in, 1 register) under
 * two tabs. Each page has a presenter of its own; this one only supplies the pages.
 */
public class LoginActivity extends BaseActivity<LoginPresenter> implements ILoginView {

    private ViewPager mViewPager;
    private TextView[] mTabs;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public LoginPresenter initPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    public void initView() {
        mViewPager = findViewById(R.id.vp_login);
        // Tab i opens page i, so this array's order must match the order of the presenter's
        // fragments.
        mTabs = new TextView[]{findViewById(R.id.tv_login_tablogin), findViewById(R.id.tv_login_tabregister)};
        for (int i = 0; i < mTabs.length; i++) {
            // The loop variable isn't effectively final, so each listener gets its own copy of the
            // index.
            final int page = i;
            mTabs[i].setOnClickListener(v -> mViewPager.setCurrentItem(page));
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    @Override
    public void initData() {
        // Wrapped in a new ArrayList to fit FragmentsAdapter's parameter type.
        mViewPager.setAdapter(new FragmentsAdapter(getSupportFragmentManager(), new ArrayList<>(presenter.getFragments())));
        // Setting the adapter doesn't report the first page through onPageSelected, so tab 0 is
        // coloured by hand.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            // The selected tab gets color_00da88 and the others color_666666.
            mTabs[i].setTextColor(getResources().getColor(i == position ? R.color.color_00da88 : R.color.color_666666));
        }
    }

    /**
     * Back to the log-in page, e.g. after a registration succeeded.
     */
    public void changeLoginFragment() {
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onFailed(int task, String msg) {
    }

    @Override
    public <M> void onSuccess(int task, M model) {
    }

    @Override
    public void getUserInfoFailed() {
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
    }
}
