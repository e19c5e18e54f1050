/*
 * Presenter that adds nothing to its base class beyond binding the given view.
 */
package com.pelmevia.kfgj.ui.notify;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.base.BaseView;

public class NotificationPresenter extends BasePresenterImpl<BaseView> {

    public NotificationPresenter(BaseView baseView) {
        super(baseView);
    }
}
