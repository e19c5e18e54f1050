/*
 * Loading-indicator hooks that a presenter can call on its view.
 */
package com.pelmevia.kfgj.base;

public interface BaseView {

    void showLoadingDialog();

    void dismissLoadingDialog();

}
