/*
 * Builds the about screen. It wires rows that open the update-notes screen and the agreement web
 * page, adds a back button that finishes the activity, and shows a version label read from the
 * settings preference. It creates an AboutPresenter but makes no presenter request of its own.
 */
package com.pelmevia.kfgj.ui.mine.about;

import android.content.Intent;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.ForceUpdateVersion;
import com.pelmevia.kfgj.preference.SettingPreference;
import com.pelmevia.kfgj.ui.login.AgreementWebActivity;

/**
 * @Dec 关于页面
 */
public class AboutActivity extends BaseActivity<AboutPresenter> implements IAboutView {
    private TextView mTvVersion;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public AboutPresenter initPresenter() {
        // Assigns the inherited presenter field and returns that same instance.
        presenter = new AboutPresenter(this);
        return presenter;
    }

    @Override
    public void initView() {

        // Opens the screen that loads and lists the version update notes.
        findViewById(R.id.ll_update).setOnClickListener(v -> {
            Intent intent = new Intent(this, UpdateExplainActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.rl_yinsi).setOnClickListener(v -> {
            Intent intent = new Intent(this, AgreementWebActivity.class);
            // Both agreement rows open the same web activity, and only the "title" extra tells
            // them apart.
            intent.putExtra("title", "隐私政策");
            startActivity(intent);
        });

        findViewById(R.id.rl_xieyi).setOnClickListener(v -> {
            Intent intent = new Intent(this, AgreementWebActivity.class);
            intent.putExtra("title", "用户协议");
            startActivity(intent);
        });

        findViewById(R.id.ll_includetitlebar_back).setOnClickListener(v -> finish());

        /** 当前application版本 */
        mTvVersion=findViewById(R.id.tv_version);
        // The version text comes from SettingPreference, prefixed with 版本.
        mTvVersion.setText("版本" + SettingPreference.INSTANCE.getAppVersionName());

    }

    @Override
    public void initData() {

    }

    @Override
    public void getForceUpdateVersion(ForceUpdateVersion model) {

    }
}
