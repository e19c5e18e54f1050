/*
 * View contract for the agreement screen; it adds nothing to BaseView.
 */
package com.pelmevia.kfgj.ui.agreement;

import com.pelmevia.kfgj.base.BaseView;

public interface IAgreementView extends BaseView {
}
