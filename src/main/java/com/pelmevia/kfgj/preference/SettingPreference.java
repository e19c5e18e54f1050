/*
 * Keeps app-level settings in a private SharedPreferences file separate from the session file, so
 * the logout clear leaves them alone. initialize must run before any getter or setter, and every
 * setter commits at once.
 */
package com.pelmevia.kfgj.preference;

import android.content.Context;
import android.content.SharedPreferences;

public enum SettingPreference {

	INSTANCE;

	private SharedPreferences working;
	private Context context;
	private SharedPreferences.Editor editor;

	private static final String PREFERENCE_NAME = "kfgjsetting";

	private static final String APP_VERSIONCODE = "appversioncode";
	private static final String APP_VERSIONNAME = "appversionname";
	private static final String SYSTEM_DIFF = "system_diff";

	/******************* 数据配置 **********************/
	private static final String DEFAULT_STRING_NULL = "";
	private static final int DEFAULT_INT_ZORO = 0;
	private static final boolean DEFAULT_BOOLEAN_FALSE = false;
	private static final boolean DEFAULT_BOOLEAN_TRUE = true;
	private static final long DEFAULT_LONG_ZORO = 0;

	/**
	 * Only the first call opens the file and editor; later calls just replace the stored Context.
	 */
	public void initialize(Context context) {

		this.context = context;

		if (working == null) {
			working = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
			editor = working.edit();
		}

	}

	/**
	 * Removes every key in this file only.
	 */
	public void clear() {
		editor.clear();
		editor.commit();
	}

	/**
	 * The version code is kept as a String, so comparing versions needs parsing by the caller.
	 */
	public void setAppVersionCode(String appversioncode) {
		editor.putString(APP_VERSIONCODE, appversioncode);
		editor.commit();
	}

	public String getAppVersionCode() {
		return working.getString(APP_VERSIONCODE, DEFAULT_STRING_NULL);
	}

	public void setAppVersionName(String appversionname) {
		editor.putString(APP_VERSIONNAME, appversionname);
		editor.commit();
	}

	public String getAppVersionName() {
		return working.getString(APP_VERSIONNAME, DEFAULT_STRING_NULL);
	}
	
	public void setSystemDiff(long diff) {
		editor.putLong(SYSTEM_DIFF, diff);
		editor.commit();
	}

	/**
	 * Returns 0 until a difference has been saved.
	 */
	public long getSystemDiff() {
		return working.getLong(SYSTEM_DIFF, DEFAULT_LONG_ZORO);
	}

}
