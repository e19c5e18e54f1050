package com.pelmevia.kfgj.ui.login;

import android.text.TextUtils;

import com.pelmevia.kfgj.server.api.BaseApi;
import com.pelmevia.kfgj.ui.common.CommonWebView;

/**
 * Shows an agreement's page, pages/agreement/<id>.html on the backend. "isAgreement" names the
 * agreement ("005_01" the privacy policy, "005_02" the user agreement, as the register screen
 * passes them, or the id the server gave); without it the "title" picks one of the two.
 */
public class AgreementWebActivity extends CommonWebView {

    @Override
    public void initView() {
        String title = getIntent().getStringExtra("title");
        String agreement = getIntent().getStringExtra("isAgreement");
        if (TextUtils.isEmpty(agreement)) {
            agreement = "用户协议".equals(title) ? "005_02" : "005_01";
        }
        if (TextUtils.isEmpty(title)) {
            title = "005_02".equals(agreement) ? "用户协议" : "隐私政策";
        }
        getIntent().putExtra(INTENT_URL, BaseApi.BASEURL + "pages/agreement/" + agreement + ".html");
        getIntent().putExtra(INTENT_TITLE, title);
        super.initView();
    }
}
