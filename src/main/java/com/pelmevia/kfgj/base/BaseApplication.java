package com.pelmevia.kfgj.base;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelmevia.kfgj.preference.SettingPreference;
import com.pelmevia.kfgj.preference.WorkPreference;

/**
 * The app process: opens both preference files and stores the installed version (sent as the
 * versionNum header and shown on the About screen).
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        WorkPreference.INSTANCE.initialize(this);
        SettingPreference.INSTANCE.initialize(this);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            SettingPreference.INSTANCE.setAppVersionName(info.versionName);
            SettingPreference.INSTANCE.setAppVersionCode(String.valueOf(info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
