package com.pelmevia.kfgj.ui.home.knowledge;

import android.text.TextUtils;

import com.pelmevia.kfgj.server.api.BaseApi;
import com.pelmevia.kfgj.ui.common.CommonWebView;

/**
 * The rehabilitation knowledge page (BaseApi.KNOWLEDGE_URL), opened at the article of a home
 * banner when its id comes as "intentbannerimgid".
 */
public class KnowledgeActivity extends CommonWebView {

    @Override
    public void initView() {
        String id = getIntent().getStringExtra("intentbannerimgid");
        getIntent().putExtra(INTENT_URL, TextUtils.isEmpty(id) ? BaseApi.KNOWLEDGE_URL : BaseApi.KNOWLEDGE_URL + "&id=" + id);
        getIntent().putExtra(INTENT_TITLE, "康复知识");
        super.initView();
    }
}
