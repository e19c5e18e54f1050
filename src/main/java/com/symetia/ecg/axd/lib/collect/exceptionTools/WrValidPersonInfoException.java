package com.symetia.ecg.axd.lib.collect.exceptionTools;

/**
 * 用户信息不合法时由 EcgUserInfo 的 setter 抛出
 */
public class WrValidPersonInfoException extends Exception {
    public WrValidPersonInfoException(String message) {
        super(message);
    }
}
