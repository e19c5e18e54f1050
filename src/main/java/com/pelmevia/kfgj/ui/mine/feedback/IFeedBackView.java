/*
 * View contract for the feedback screen; it adds nothing to BaseView.
 */
package com.pelmevia.kfgj.ui.mine.feedback;

import com.pelmevia.kfgj.base.BaseView;

public interface IFeedBackView extends BaseView {
}
