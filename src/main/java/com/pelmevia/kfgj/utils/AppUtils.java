package com.pelmevia.kfgj.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Where an app stands among the running tasks, for the push messages that arrive out of the app.
 */
public class AppUtils {

    public static final int STATE_FOREGROUND = 1;
    public static final int STATE_BACKGROUND = 2;
    public static final int STATE_NOT_RUNNING = 3;

    private static List<ActivityManager.RunningTaskInfo> tasks(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(20);
    }

    /**
     * The class name of the activity on top of the package's task, or "" when it has none.
     */
    public static String getTopActivityName(Context context, String packageName) {
        for (ActivityManager.RunningTaskInfo task : tasks(context)) {
            if (task.topActivity != null && packageName.equals(task.topActivity.getPackageName())) {
                return task.topActivity.getClassName();
            }
        }
        return "";
    }

    /**
     * 1 when the package's process is in front, 2 when it has screens open behind another app,
     * 3 when it has none.
     */
    public static int getAppStatus(Context context, String packageName) {
        if (getTopActivityName(context, packageName).isEmpty()) {
            return STATE_NOT_RUNNING;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return STATE_FOREGROUND;
                }
            }
        }
        return STATE_BACKGROUND;
    }

    public static void doStartApplicationWithPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
