/*
 * Holds the logged-in user's session and profile fields as strings in a private SharedPreferences
 * file. initialize must be called before use, because every method goes through the editor and
 * preferences it creates. Each setter puts one key on the single shared editor and commits at
 * once, so the value is on disk when the call returns. Each getter returns an empty string for a
 * missing key. UserManager fills several keys on login and calls clear on logout.
 */
package com.pelmevia.kfgj.preference;

import android.content.Context;
import android.content.SharedPreferences;

public enum WorkPreference {

	INSTANCE;

	private SharedPreferences working;
	private Context context;
	private SharedPreferences.Editor editor;

	/**
	 * Separate from the settings file, so clear here leaves the settings untouched.
	 */
	private static final String PREFERENCE_NAME = "kfgjworking";

	/**
	 * These strings are the stored keys; renaming one leaves existing saved data under the old
	 * key, where the getters no longer find it.
	 */
	private static final String TOKEN = "token";
	private static final String USERNAME = "username";
	private static final String USERID = "userid";
	private static final String JPUSH_ALIAS = "jpushalias";
	private static final String JPUSH_TAGS = "jpushtags";
	private static final String RINGLETTER_NAME = "ringlettername";
	private static final String RINGLETTER_PASS = "ringletterpass";
	private static final String HOSPITALNAME = "hospitalname";
	private static final String USER_PHONE = "userphone";
	private static final String USER_Bir = "userbirthday";
	private static final String USER_TYPE = "usertype";
	private static final String USER_HEADER="userheader";//头像路径
	private static final String USER_AGE="userage";//年龄
	private static final String USER_SEX="usersex";//性别
	private static final String USER_IDNO="useridno";//身份证
	private static final String USER_EMEGENCY="useremegency";//紧急联系人
	private static final String USER_EMEGENCYPHONE="useremegencyphone";//紧急联系人电话
	/**
	 * Keys are case-sensitive, so the mixed-case ones here must be matched exactly.
	 */
	private static final String USER_wUnit="wUnit";//体重单位
	private static final String USER_weight="weight";//体重
	private static final String USER_height="height";
	private static final String USER_jobType="jobType";
	private static final String USER_isEditeUserInfo="isEditeUserInfo";
	private static final String USER_edu="edu";
	private static final String XieyiID="XieyiID";
	private static final String YinsiID="YinsiID";
	private static final String zxfc_flag="zxfcflag";
	/******************* 数据配置 **********************/
	private static final String DEFAULT_STRING_NULL = "";
	@SuppressWarnings("unused")
	private static final int DEFAULT_INT_ZORO = 0;
	@SuppressWarnings("unused")
	private static final boolean DEFAULT_BOOLEAN_FALSE = false;
	@SuppressWarnings("unused")
	private static final boolean DEFAULT_BOOLEAN_TRUE = true;
	@SuppressWarnings("unused")
	private static final long DEFAULT_LONG_ZORO = 0;

	public void initialize(Context context) {

		this.context = context;

		// Only the first call opens the file and editor; a later call with another Context just
		// replaces the stored one.
		if (working == null) {
			working = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
			editor = working.edit();
		}

	}

	/**
	 * Removes every key in this file, including the token, so getToken returns an empty string
	 * afterward.
	 */
	public void clear() {
		editor.clear();
		editor.commit();
	}

	public void setToken(String token) {
		editor.putString(TOKEN, token);
		// commit() writes synchronously on the calling thread, which is why callers such as the
		// login handler can read a value back right after setting it.
		editor.commit();
	}

	/**
	 * Returns an empty string before login or after clear.
	 */
	public String getToken() {
		return working.getString(TOKEN, DEFAULT_STRING_NULL);
	}

	public void setUserName(String username) {
		editor.putString(USERNAME, username);
		editor.commit();
	}

	public String getUserName() {
		return working.getString(USERNAME, DEFAULT_STRING_NULL);
	}

	public void setUserId(String userid) {
		editor.putString(USERID, userid);
		editor.commit();
	}

	public String getUserId() {
		return working.getString(USERID, DEFAULT_STRING_NULL);
	}

	/**
	 * The setter and getter names differ in spelling but share the JPUSH_ALIAS key; the same holds
	 * for the tags pair.
	 */
	public void setJupshAlias(String alias) {
		editor.putString(JPUSH_ALIAS, alias);
		editor.commit();
	}

	public String getJpushAlias() {
		return working.getString(JPUSH_ALIAS, DEFAULT_STRING_NULL);
	}

	public void setJupshTags(String tags) {
		editor.putString(JPUSH_TAGS, tags);
		editor.commit();
	}

	public String getJpushTags() {
		return working.getString(JPUSH_TAGS, DEFAULT_STRING_NULL);
	}

	public void setRingletterName(String ringlettername) {
		editor.putString(RINGLETTER_NAME, ringlettername);
		editor.commit();
	}

	public String getRingletterName() {
		return working.getString(RINGLETTER_NAME, DEFAULT_STRING_NULL);
	}

	public void setRingletterPass(String ringletterpass) {
		editor.putString(RINGLETTER_PASS, ringletterpass);
		editor.commit();
	}

	public String getRingletterPass() {
		return working.getString(RINGLETTER_PASS, DEFAULT_STRING_NULL);
	}

	public void setHospitalName(String hospitalname) {
		editor.putString(HOSPITALNAME, hospitalname);
		editor.commit();
	}

	public String getHospitalName() {
		return working.getString(HOSPITALNAME, DEFAULT_STRING_NULL);
	}

	public void setUserPhone(String userphone) {
		editor.putString(USER_PHONE, userphone);
		editor.commit();
	}

	public String getUserPhone() {
		return working.getString(USER_PHONE, DEFAULT_STRING_NULL);
	}

	/**
	 * Its getter, getBirthday, is further down; both use the USER_Bir key.
	 */
	public void setBirthday(String birthday) {
		editor.putString(USER_Bir, birthday);
		editor.commit();
	}
	public void setYinsiID(String yinsiID) {
		editor.putString(YinsiID, yinsiID);
		editor.commit();
	}
	
	public String getYinsiID() {
		return working.getString(YinsiID, DEFAULT_STRING_NULL);
	}
	
	public void setXieyiID(String xieyiID) {
		editor.putString(XieyiID, xieyiID);
		editor.commit();
	}
	
	/**
	 * Writes the zxfc_flag key, not a key named after hospitals; getIsHaveHospital reads it back.
	 */
	public void setIsHaveHospital(String zxfcflag) {
		editor.putString(zxfc_flag, zxfcflag);
		editor.commit();
	}
	public String getIsHaveHospital() {
		return working.getString(zxfc_flag, DEFAULT_STRING_NULL);
	}
	public String getXieyiID() {
		return working.getString(XieyiID, DEFAULT_STRING_NULL);
	}

	/**
	 * UserManager fills this from the response's disease_id field.
	 */
	public void setUserType(String ustype) {
		editor.putString(USER_TYPE, ustype);
		editor.commit();
	}

	public String getBirthday() {
		return working.getString(USER_Bir, DEFAULT_STRING_NULL);
	}

	public String getUserType() {
		return working.getString(USER_TYPE, DEFAULT_STRING_NULL);
	}

	public void setUserHeader(String header) {
		editor.putString(USER_HEADER, header);
		editor.commit();
	}

	public String getUserHeader() {
		return working.getString(USER_HEADER, DEFAULT_STRING_NULL);
	}
	public void setUserIdNo(String idno) {
		editor.putString(USER_IDNO, idno);
		editor.commit();
	}

	public String getUserIdNo() {
		return working.getString(USER_IDNO, DEFAULT_STRING_NULL);
	}
	public void setUserSex(String sex) {
		editor.putString(USER_SEX, sex);
		editor.commit();
	}

	public String getUserSex() {
		return working.getString(USER_SEX, DEFAULT_STRING_NULL);
	}
	public void setUserAge(String age) {
		editor.putString(USER_AGE, age);
		editor.commit();
	}

	public String getUserAge() {
		return working.getString(USER_AGE, DEFAULT_STRING_NULL);
	}
	/**
	 * Height, weight and its unit are kept as strings with no parsing or range check; callers
	 * convert them.
	 */
	public void setHeight(String height) {
		editor.putString(USER_height, height);
		editor.commit();
	}
	public String getHeight() {
		return working.getString(USER_height, DEFAULT_STRING_NULL);
	}
	public void setWeight(String weight) {
		editor.putString(USER_weight, weight);
		editor.commit();
	}
	public String getWeight() {
		return working.getString(USER_weight, DEFAULT_STRING_NULL);
	}
	
	public void setWunit(String wunit) {
		editor.putString(USER_wUnit, wunit);
		editor.commit();
	}
	public String getWunit() {
		return working.getString(USER_wUnit, DEFAULT_STRING_NULL);
	}
	public void setjobType(String jobtype) {
		editor.putString(USER_jobType, jobtype);
		editor.commit();
	}
	public String getjobType() {
		return working.getString(USER_jobType, DEFAULT_STRING_NULL);
	}
	/**
	 * Read back by getsetUserisEdite, which uses the same key.
	 */
	public void setUserisEdite(String isEdite) {
		editor.putString(USER_isEditeUserInfo, isEdite);
		editor.commit();
	}
	public String getsetUserisEdite() {
		return working.getString(USER_isEditeUserInfo, DEFAULT_STRING_NULL);
	}
	/**
	 * Despite the parameter name, the value goes under the USER_edu key.
	 */
	public void seteduBackground(String jobtype) {
		editor.putString(USER_edu, jobtype);
		editor.commit();
	}
	public String geteduBackground() {
		return working.getString(USER_edu, DEFAULT_STRING_NULL);
	}
	
	
	
	/**
	 * The parameter named id holds whatever the caller passes and is saved under USER_EMEGENCY.
	 */
	public void setUserEmegency(String id) {
		editor.putString(USER_EMEGENCY, id);
		editor.commit();
	}

	public String getUserEmegency() {
		return working.getString(USER_EMEGENCY, DEFAULT_STRING_NULL);
	}
	
	/**
	 * Paired with getUserEmegencyphone on the USER_EMEGENCYPHONE key.
	 */
	public void setUserEmegencyphone(String id) {
		editor.putString(USER_EMEGENCYPHONE, id);
		editor.commit();
	}

	public String getUserEmegencyphone() {
		return working.getString(USER_EMEGENCYPHONE, DEFAULT_STRING_NULL);
	}
}
