/*
 * Callbacks through which CaseHistroyPresenter delivers a single case record or the full case list
 * to a screen.
 */
package com.pelmevia.kfgj.ui.mine.casehistroy;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.CaseHistoryBean;
import com.pelmevia.kfgj.bean.CaseHistoryListBean;

public interface ICaseHistoryView extends BaseView {

    void setCaseHistory(CaseHistoryBean caseHistoryBean);

    void setCaseHistoryList(CaseHistoryListBean caseHistoryListBean);
}
