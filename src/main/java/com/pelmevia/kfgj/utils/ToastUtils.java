/*
 * Shows short toast messages. ToastUtils(Context, String) builds a new toast centred on screen for
 * each call, while toast keeps one shared toast in a static field and rewrites its text, so a new
 * message replaces the one on screen instead of queueing behind it.
 */
package com.pelmevia.kfgj.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    private static Context context;
    private static Toast mToast;


    public ToastUtils(Context context) {
        ToastUtils.context = context;
    }

    public static void ToastUtils(Context context, String show) {
        Toast toast = Toast.makeText(context, show, Toast.LENGTH_SHORT);
        // Centres the toast on screen, 10 pixels down.
        toast.setGravity(Gravity.CENTER, 0, 10);
        toast.show();
    }

    public static void toast(Context context, String msg) {
        // A null context skips the message silently.
        if (context != null) {
            // The first call creates the shared toast with its own context, and later calls reuse
            // that toast.
            if (mToast == null) {
                mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(msg);
                mToast.setDuration(Toast.LENGTH_SHORT);
            }
            mToast.show();
        }
    }


}
