/*
 * Shared request parameters: a system access code that goes into the SHA-256 authentication
 * string, and a terminal type code.
 */
package com.pelmevia.kfgj.constant;

/**
 * 公共参数
 */
public class ServerParams {

    /**
     * 拼接sha256时需要用到，此处把它作为公共参数
     */
    public static final String PARAMS_SYSTEMCODE = "005";   // 系统接入码 用于生成鉴权码
    public static final String PARAMS_TERMINALCODE = "1";   // 终端类型码
}
