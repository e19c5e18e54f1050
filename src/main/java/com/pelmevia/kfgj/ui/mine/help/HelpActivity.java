/*
 * Opens the help page in CommonWebView by putting its URL and title into the intent before the
 * base initView reads them.
 */
package com.pelmevia.kfgj.ui.mine.help;

import com.pelmevia.kfgj.server.api.BaseApi;
import com.pelmevia.kfgj.ui.common.CommonWebView;

/**
 * The help page of the older Mine tab.
 */
public class HelpActivity extends CommonWebView {

    @Override
    public void initView() {
        getIntent().putExtra(INTENT_URL, BaseApi.BASEURL + "patient/help.html?token=%s");
        getIntent().putExtra(INTENT_TITLE, "帮助");
        super.initView();
    }
}
