/*
 * Callbacks the presenter uses to give this screen its fetched ECG configuration and its record
 * list.
 */
package com.pelmevia.kfgj.ui.home.healthmanage.knx;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.KnxInfo;
import com.pelmevia.kfgj.bean.KnxListBean;

public interface IKnxView extends BaseView {
    void getKnxInfo(KnxInfo knxInfo);

    void getKnxList(KnxListBean data);
}
