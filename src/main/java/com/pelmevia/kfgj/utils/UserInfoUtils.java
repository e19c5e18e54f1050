/*
 * Copies each field of a UserInfo into the WorkPreference singleton, one setter per field, so the
 * profile can later be read from preferences without the bean. Each value is passed on as it is,
 * without conversion or checks.
 */
package com.pelmevia.kfgj.utils;

import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.preference.WorkPreference;

public class UserInfoUtils {
    /**
     * A null userInfo throws at the first field read, before anything is written. Because the
     * setters run one by one, a failing setter leaves the earlier fields already stored.
     */
    public static void saveUserInfo(UserInfo userInfo){
        WorkPreference.INSTANCE.setUserName(userInfo.p_name);
        WorkPreference.INSTANCE.setUserAge(userInfo.age);
        WorkPreference.INSTANCE.setUserEmegency(userInfo.emergency_name);
        WorkPreference.INSTANCE.setUserEmegencyphone(userInfo.emergency_phone);
        WorkPreference.INSTANCE.setUserHeader(userInfo.portrait_url);
        WorkPreference.INSTANCE.setUserPhone(userInfo.p_phone);
        WorkPreference.INSTANCE.setUserSex(userInfo.gender);
        WorkPreference.INSTANCE.setHospitalName(userInfo.hospital_name);
        WorkPreference.INSTANCE.setUserIdNo(userInfo.p_id_no);
        WorkPreference.INSTANCE.setIsHaveHospital(userInfo.zxfc_flag);
        WorkPreference.INSTANCE.setBirthday(userInfo.birthday);
        WorkPreference.INSTANCE.setHeight(userInfo.height);
        WorkPreference.INSTANCE.setWeight(userInfo.weight);
        WorkPreference.INSTANCE.setWunit(userInfo.weight_unit);
        WorkPreference.INSTANCE.seteduBackground(userInfo.education_background);
        WorkPreference.INSTANCE.setjobType(userInfo.job_type);
    }
}
