/*
 * Integer codes that tell apart the results of SMS sending, registration, password login, SMS
 * login, ID card lookup and ID card image upload.
 */
package com.pelmevia.kfgj.constant;

/**
 * @packname com.pelmevia.kfgj.constant
 * 请求结果码
 */
public class ServerResultCode {
    /**
     * The values 1 to 6 must stay distinct, because each one identifies a single kind of request.
     */
    public static final int RESULTCODE_SMS = 1;                 // 发送验证码
    public static final int RESULTCODE_REGISTER = 2;            // 注册
    public static final int RESULTCODE_ACCOUNTLOGIN = 3;        // 账号密码登录
    public static final int RESULTCODE_lOGINSMS = 4;            // 短信验证码登录
    public static final int RESULTCODE_GETINFOBYIDCARD = 5;     // 身份证查询
    public static final int RESULTCODE_UpIDCardImg = 6;         // 上传身份证照片

}
