package com.pelmevia.kfgj.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.pelmevia.kfgj.R;

/**
 * Tells the user the session has ended (signed in elsewhere or expired); its one button runs
 * sure(), which signs out. It can't be closed any other way.
 */
public class LogoutDialog extends Dialog {

    public interface LogoutDialogCallBack {
        void sure();
    }

    public LogoutDialog(Context context, final LogoutDialogCallBack callBack) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_logout);
        setCancelable(false);
        findViewById(R.id.tv_logoutdialog_sure).setOnClickListener(v -> callBack.sure());
    }
}
