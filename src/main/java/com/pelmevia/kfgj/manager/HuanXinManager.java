/*
 * Wraps the Hyphenate EMClient chat SDK. hxLogin logs in with the name and password stored in
 * WorkPreference, and hxLogout logs out. resetConnect installs a connection listener that handles
 * disconnects on the UI thread. Login goes ahead only when both stored values are non-empty; on
 * success it loads all groups and conversations. The one static listener is the only shared state,
 * and resetConnect is synchronized so that concurrent calls cannot leave two listeners registered.
 */
package com.pelmevia.kfgj.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.utils.LogUtils;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.NetUtils;

public class HuanXinManager {

    public static void hxLogin() {
        //判断 环信Id和环信密码是否为空，非空时才登录
        if (!TextUtils.isEmpty(WorkPreference.INSTANCE.getRingletterName()) && !TextUtils.isEmpty(WorkPreference.INSTANCE.getRingletterPass())) {
            // Reads both preferences again for the call. The result arrives later through the
            // callback, and a failure is only logged.
            EMClient.getInstance().login(WorkPreference.INSTANCE.getRingletterName(), WorkPreference.INSTANCE.getRingletterPass(), new EMCallBack() {
                @Override
                public void onSuccess() {
                    // Groups and conversations are loaded only after login has succeeded.
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    LogUtils.e("环信", "环信登录聊天服务器成功！");
                    LogUtils.e("环信ID",EMClient.getInstance().getCurrentUser());
                }

                @Override
                public void onProgress(int i, String s) {

                }

                @Override
                public void onError(int i, String s) {
                    LogUtils.e("环信", "环信登录聊天服务器失败！");
                }
            }); // 登录环信聊天服务器
        }
    }

    public static void hxLogout() {

        // Both the success and the failure of the logout are only logged; nothing else in the app
        // is told.
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.e("环信", "环信退出登录聊天服务器成功！");
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                LogUtils.e("环信", "环信退出登录聊天服务器失败！");
            }
        });
    }

    /**
     * Null until the first resetConnect call.
     */
    private static MyConnectionListener sConnectionListener;

    public static synchronized void resetConnect(Context context) {//添加账号连接状态
        // Each call replaces the previous listener, so only one listener is registered.
        if (sConnectionListener != null) {
            EMClient.getInstance().removeConnectionListener(sConnectionListener);
        }
        // The listener keeps this context and casts it to Activity when a disconnect arrives, so
        // callers must pass an Activity.
        sConnectionListener = new MyConnectionListener(context);
        EMClient.getInstance().addConnectionListener(sConnectionListener);
    }

    /**
     * 实现ConnectionListener接口
     */
    private static class MyConnectionListener implements EMConnectionListener {
        private Context mContext;

        public MyConnectionListener(Context context) {
            this.mContext = context;
        }

        @Override
        public void onConnected() {
        }

        /**
         * The work is posted to the activity's UI thread so that the toast and logout run there.
         */
        @Override
        public void onDisconnected(final int errorCode) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A removed user ends the handling with no toast.
                    if (errorCode == EMError.USER_REMOVED) {
                        return;
                    }
                    // A connection conflict means the account logged in on another device, so the
                    // app logs out locally and tells the user.
                    if (errorCode == EMError.CONNECTION_CONFLICT) {
                        EMClient.getInstance().logout(true);
                        ToastUtils.toast(mContext, "聊天账号在别的设备登录！");
                    } else {
                        // For any other error code, a toast appears only when there is no network;
                        // with a network, nothing is shown.
                        if (NetUtils.hasNetwork(mContext))
                            return;
                        ToastUtils.toast(mContext, "网络异常，请检查网络！");
                    }
                }
            });
        }
    }
}
