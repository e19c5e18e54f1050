package com.pelmevia.kfgj.constant;

/**
 * @package com.pelmevia.kfgj.constant
 * EvenBus 通信的标签
 */
public class EvenBusConstant {
    // 问诊界面
    public static final String EVENBUS_TOASK = "evenbus_toask";
    // 咨询界面 专业问题
    public static final String EVENBUS_TOASKQUESTION = "evenbus_toask_question";
    // 刷新问诊
    public static final String EVENBUS_REFRESHREVIEW = "evenbus_refresh_review";
    // 结束问诊等待页面
    public static final String EVENBUS_ENDREVIEW = "evenbus_end_review";

}
