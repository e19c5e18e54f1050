package com.pelmevia.kfgj.manager;

import android.app.Activity;
import android.content.Intent;

import com.pelmevia.kfgj.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open BaseActivity screens, newest last: BaseActivity adds itself in onCreate and
 * removes itself in onDestroy.
 */
public class ActivityViewManager {

    private static final ActivityViewManager INSTANCE = new ActivityViewManager();
    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityViewManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public void finishAllOpenActivity() {
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
    }

    /**
     * Closes every screen above the main screen, or opens the main screen if none is open.
     */
    public void goMainActivity() {
        boolean hasMain = false;
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity instanceof MainActivity) {
                hasMain = true;
            }
        }
        if (!hasMain && !mActivities.isEmpty()) {
            Activity top = mActivities.get(mActivities.size() - 1);
            top.startActivity(new Intent(top, MainActivity.class));
        }
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }

    /**
     * The class name of the newest open screen, or "" when none is open.
     */
    public String getTopActivity() {
        return mActivities.isEmpty() ? "" : mActivities.get(mActivities.size() - 1).getClass().getName();
    }
}
