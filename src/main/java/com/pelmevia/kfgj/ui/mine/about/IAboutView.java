/*
 * View callback through which AboutPresenter hands over a non-null force-update version result.
 */
package com.pelmevia.kfgj.ui.mine.about;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.ForceUpdateVersion;

/**
 * @Dec 关于更新接口
 */

public interface IAboutView extends BaseView {
    void getForceUpdateVersion(ForceUpdateVersion model);
}
