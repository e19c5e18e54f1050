/*
 * Callbacks CurePresenter uses to return the waiting-room patient list and the outcome of a join
 * or leave to the screen.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.cure;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.CurePersonBean;

import java.util.ArrayList;

/**
 * 候诊室
 */
public interface ICureView extends BaseView {
    void setCurePerson(ArrayList<CurePersonBean.CurePersonItem> items);
    void setCureStateSuccess(String state);
}
