/*
 * Preference keys for the user's age, phone, gender and name and for the emergency contact, plus
 * one mutable static int for the input type.
 */
package com.pelmevia.kfgj.constant;

public class UserInfoConstant {
    public static final String AGE = "age";//保存用户年龄的标识值
    /**
     * Not final, so any code can change it, and the value is shared across the whole app.
     */
    public static int UserType = 0;//标志用户的输入类型
    public static final String PHONE = "p_phone";//当前用户的手机号标识
    public static final String EMERGENCY_PHONE = "emergency_phone";//紧急联系人的手机号标识
    public static final String SEX = "gender";//保存用户性别的标识值
    public static final String NAME = "p_name";//保存用户姓名的标识值
    public static final String EMERGENCY_NAME = "emergency_name";//紧急联系人的姓名标识
}
