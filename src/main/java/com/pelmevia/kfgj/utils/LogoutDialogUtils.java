package com.pelmevia.kfgj.utils;

import android.app.Dialog;
import android.content.Context;

import com.pelmevia.kfgj.view.LogoutDialog;

/**
 * Process-wide holder for at most one logout dialog, so repeated requests do not stack dialogs.
 */
public class LogoutDialogUtils {

    private LogoutDialog logoutDialog;
    private static LogoutDialogUtils instance;

    private LogoutDialogUtils() {

    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still share one instance.
     */
    public static LogoutDialogUtils getInstance() {
        synchronized (LogoutDialogUtils.class) {
            if (instance == null) {
                instance = new LogoutDialogUtils();
            }

            return instance;
        }
    }

    /**
     * 移除提示语句框
     */
    public void dismissLogoutDialog() {
        // The cached dialog is dropped only if it is showing. One dismissed elsewhere stays cached
        // and is replaced by the next show.
        Dialog dialog = logoutDialog;
        if (dialog != null && dialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
    }

    public void showLogoutDialog(Context context,LogoutDialog.LogoutDialogCallBack logoutDialogCallBack) {
        // The context and callback are used only when a dialog is created. While one is showing,
        // later arguments are ignored.
        if (logoutDialog == null || !logoutDialog.isShowing()) {
            logoutDialog = new LogoutDialog(context,logoutDialogCallBack);
        }

        Dialog dialog = logoutDialog;
        if (dialog != null && !dialog.isShowing()) {
            logoutDialog.show();
        }
    }

}
