/*
 * Callbacks through which the main screen's presenter hands version-check results to its view.
 */
package com.pelmevia.kfgj.ui.main;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.CheckVersionBean;
import com.pelmevia.kfgj.bean.DownloadApkBean;

public interface IMainView extends BaseView {
    void checkVersionSuccess(CheckVersionBean checkVersionBean);

    void getVersionSuccess(DownloadApkBean downloadApkBean);
}
