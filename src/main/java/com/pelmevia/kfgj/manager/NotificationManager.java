/*
 * Routes a notification to a screen based on its code string. The code chooses the target activity
 * or posts an EventBus event, and notificationType decides how the jump is made. With type 1 the
 * intent is started directly, except that review codes leave the user on a review screen they are
 * already viewing. With any other type, the app state from AppUtils decides: state 2 brings a
 * chosen activity forward through a launcher-style intent, state 3 starts the app by package name,
 * and other states do nothing.
 */
package com.pelmevia.kfgj.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelmevia.kfgj.bean.BaseEvenBusBean;
import com.pelmevia.kfgj.constant.EvenBusConstant;
import com.pelmevia.kfgj.ui.home.onlinereview.cure.CureActivity;
import com.pelmevia.kfgj.ui.home.onlinereview.history.ReviewRecordActivity;
import com.pelmevia.kfgj.ui.home.usedrug.UseDrugActivity;
import com.pelmevia.kfgj.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class NotificationManager {

    //    int notificationType  1:应用内收到   其他:应用外收到
    //    String code, 消息操作的标识
    public static final int NOTIFY_TYPE_IN = 1;
    /**
     * The handler only compares against 1, so any value other than 1 takes the outside path, not
     * just 2.
     */
    public static final int NOTIFY_TYPE_OUT = 2;

    /**
     * macId is used only by code 5, and appCode only by code 7.
     */
    public static void handlerNotification(Context context, int notificationType, String code, String macId, String appCode) {
        // A null or empty code does nothing.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Defaults to ReviewRecordActivity, which codes 2, 3 and 4 keep; the other cases overwrite
        // it.
        String toActivity = "com.pelmevia.kfgj.ui.home.onlinereview.history.ReviewRecordActivity";
        String curentActivity;
        // Stays null for code 5, code 6 and unknown codes, so the foreground path starts nothing
        // for them.
        Intent intent = null;
        switch (code) {
            case "1":
                //                用药
                intent = new Intent(context, UseDrugActivity.class);
                toActivity = "com.pelmevia.kfgj.ui.home.usedrug.UseDrugActivity";
                break;
            case "2":
                intent = new Intent(context, ReviewRecordActivity.class);
                break;
            case "3":
                intent = new Intent(context, ReviewRecordActivity.class);
                break;

            case "4":
                intent = new Intent(context, ReviewRecordActivity.class);
                break;
            case "5":
                BaseEvenBusBean<String> baseEvenBusBeanask = new BaseEvenBusBean<>(EvenBusConstant.EVENBUS_TOASKQUESTION);
                baseEvenBusBeanask.setObject(macId);
                EventBus.getDefault().post(baseEvenBusBeanask);
                // Code 5 posts the question event carrying macId and goes to the main activity at
                // once, whatever the notificationType.
                ActivityViewManager.getInstance().goMainActivity();
                toActivity = "com.pelmevia.kfgj.ui.main.MainActivity";
                break;
            case "6":
                // Case 6 has no break, so after posting the end-review event it falls into default
                // and clears toActivity.
                BaseEvenBusBean<String> baseEvenBusBean = new BaseEvenBusBean<>(EvenBusConstant.EVENBUS_ENDREVIEW);
                EventBus.getDefault().post(baseEvenBusBean);//发送结束问诊等待页面 的通知
            default:
                // An empty target makes the background path skip the jump for code 6 and for
                // unknown codes.
                toActivity = "";
                break;
            // Although this case comes after default, switch matches by value, so "7" still
            // reaches it.
            case "7":
                //诊室
                intent = new Intent(context, CureActivity.class);
                // appCode is passed on as the reviewId.
                intent.putExtra("reviewId", appCode);
                toActivity = "com.pelmevia.kfgj.ui.home.onlinereview.cure.CureActivity";
                break;
        }

        if (notificationType == 1) {
            // The top activity is compared below by its full class name.
            curentActivity = ActivityViewManager.getInstance().getTopActivity();
            if (intent != null) {
                // For codes 2, 3 and 4, a user already on review history, online review or the
                // cure room has that activity brought forward instead. Code 7 is not in this
                // check, so on this path it always starts CureActivity.
                if (code.equals("2") || code.equals("3") || code.equals("4") ) {
                    if (curentActivity.equals("com.pelmevia.kfgj.ui.home.onlinereview.history.ReviewHistoryActivity")
                            || curentActivity.equals("com.pelmevia.kfgj.ui.home.onlinereview.OnlineReviewActivity")
                            || curentActivity.equals("com.pelmevia.kfgj.ui.home.onlinereview.cure.CureActivity")) {
                        //从前台跳到前台
                        Intent toForegroundIntent = new Intent(Intent.ACTION_MAIN);
                        toForegroundIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        ComponentName cn = new ComponentName("com.pelmevia.kfgj", curentActivity);
                        toForegroundIntent.setComponent(cn);
                        // NEW_TASK is needed because the context may not be an Activity.
                        toForegroundIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(toForegroundIntent);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

        } else {
            //获取当前所在界面
            curentActivity = AppUtils.getTopActivityName(context, "com.pelmevia.kfgj");
            // For example, state 2 with code "1" and a known top activity brings UseDrugActivity
            // forward. State 3 relaunches the app by package name, and any other state does
            // nothing.
            int state = AppUtils.getAppStatus(context, "com.pelmevia.kfgj");
            switch (state) {
                case 2:
                    //后台跳到前台或者跳应用里指定页面
                    if (!TextUtils.isEmpty(curentActivity)) {
                        // On this path code 7 is grouped with the review codes, so a user already
                        // on a review screen stays there.
                        if (code.equals("2") || code.equals("3") || code.equals("4") || code.equals("7")) {
                            if (curentActivity.equals("com.pelmevia.kfgj.ui.home.onlinereview.history.ReviewHistoryActivity")
                                    || curentActivity.equals("com.pelmevia.kfgj.ui.home.onlinereview.OnlineReviewActivity")
                                    || curentActivity.equals("com.pelmevia.kfgj.ui.home.onlinereview.cure.CureActivity")) {
                                //回到当前所在界面
                                Intent toForegroundIntent = new Intent(Intent.ACTION_MAIN);
                                toForegroundIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                ComponentName cn = new ComponentName("com.pelmevia.kfgj", curentActivity);
                                toForegroundIntent.setComponent(cn);
                                toForegroundIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(toForegroundIntent);
                            } else {
                                //跳转到相应界面中去
                                Intent toForegroundIntent = new Intent(Intent.ACTION_MAIN);
                                toForegroundIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                ComponentName cn = new ComponentName("com.pelmevia.kfgj", toActivity);
                                toForegroundIntent.setComponent(cn);
                                // Only code 7 adds reviewId on this path. This intent is a new
                                // one, so extras put on the intent built in the switch are not
                                // carried over.
                                if (code.equals("7")) {
                                    toForegroundIntent.putExtra("reviewId", appCode);
                                }
                                toForegroundIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(toForegroundIntent);
                            }
                        } else if (!TextUtils.isEmpty(toActivity)) {
                            //跳转到相应界面中去
                            Intent toForegroundIntent = new Intent(Intent.ACTION_MAIN);
                            // Reached for codes 1 and 5, whose targets are UseDrugActivity and
                            // MainActivity.
                            toForegroundIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            ComponentName cn = new ComponentName("com.pelmevia.kfgj", toActivity);
                            toForegroundIntent.setComponent(cn);
                            toForegroundIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(toForegroundIntent);
                        }

                    }
                    break;
                case 3:
                    // State 3 starts the app by package name, and the notification code is not
                    // passed along.
                    AppUtils.doStartApplicationWithPackageName(context, "com.pelmevia.kfgj");
                    break;
            }
        }
    }
}
