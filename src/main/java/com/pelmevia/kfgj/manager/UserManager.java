/*
 * Applies a login response to the stored session and to the push and chat services, and undoes
 * that on logout. Login copies fields from the nested response into WorkPreference, resumes push
 * if it was stopped, sets push tags and alias from the values just saved, logs into chat and then
 * calls back. Logout clears WorkPreference, cancels the tags and alias, stops push and logs out of
 * chat before calling back. WorkPreference must be initialized first.
 */
package com.pelmevia.kfgj.manager;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.LoginBean;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.utils.JpushUtils;
import com.pelmevia.kfgj.utils.ToastUtils;

/**
 * 处理用户登陆后的各种逻辑
 * */
public class UserManager {
	
	public static void userLoginHandle(Context context,BaseResponse<LoginBean> bean,LoginStateListener listener){
		
		// All four nested levels must be non-null; otherwise nothing is stored and loginFailed is
		// called, so the listener must be non-null on both paths.
		if(bean!=null&&bean.model!=null&&bean.model.userInfo!=null&&bean.model.userInfo.model!=null){
			WorkPreference.INSTANCE.setUserName(bean.model.userName);
			WorkPreference.INSTANCE.setToken(bean.model.token);
			WorkPreference.INSTANCE.setUserId(bean.model.userInfo.model.id);
			WorkPreference.INSTANCE.setJupshAlias(bean.model.userInfo.model.j_push_alias);
			WorkPreference.INSTANCE.setJupshTags(bean.model.userInfo.model.j_push_tags);
			WorkPreference.INSTANCE.setRingletterName(bean.model.userInfo.model.ring_letter_name);
			WorkPreference.INSTANCE.setRingletterPass(bean.model.userInfo.model.ring_letter_pass);
			WorkPreference.INSTANCE.setHospitalName(bean.model.userInfo.model.hospital_name);
			WorkPreference.INSTANCE.setUserType(bean.model.userInfo.model.disease_id);
			ToastUtils.toast(context, "登录成功！");
			if(JPushInterface.isPushStopped(context)){
				JPushInterface.resumePush(context.getApplicationContext());
			}
			new JpushUtils(context).setTagAndAlias(WorkPreference.INSTANCE.getJpushTags(),
					WorkPreference.INSTANCE.getJpushAlias());
			HuanXinManager.hxLogin();//登录环信
			listener.loginSuccess();
		}else{
			listener.loginFailed();
		}
		
	}
	
	public static void userLogoutHandle(Context context,LogoutStateListener listener){
		WorkPreference.INSTANCE.clear();
		new JpushUtils(context).cancleTagAndAlias();
		JPushInterface.stopPush(context.getApplicationContext());
		HuanXinManager.hxLogout();
		listener.logoutSuccess();
	}
	
	
	public interface LoginStateListener{
		void loginSuccess();
		void loginFailed();
	}
	
	public interface LogoutStateListener{
		void logoutSuccess();
	}
	
	
}
