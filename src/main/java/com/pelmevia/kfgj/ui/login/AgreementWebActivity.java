package com.pelmevia.kfgj.ui.login;

import android.text.TextUtils;

import com.pelmevia.kfgj.server.api.BaseApi;
import com.pelmevia.kfgj.ui.common.CommonWebView;

/**
 * Shows an agreement page. "isAgreement" names the agreement (an agreement id, or "005_01" for
 * the privacy policy and "005_02" for the user agreement as the register screen passes them);
 * without it the "title" picks one of the two.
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
        getIntent().putExtra(INTENT_URL, BaseApi.BASEURL + "patient/agreement.html?token=%s&agreementId=" + agreement);
        getIntent().putExtra(INTENT_TITLE, title);
        super.initView();
    }
}
