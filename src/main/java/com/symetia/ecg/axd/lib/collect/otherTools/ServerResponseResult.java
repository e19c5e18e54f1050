/*
 * One-method callback taking a success flag and error text and returning a boolean.
 */
package com.symetia.ecg.axd.lib.collect.otherTools;

/**
 * 服务器请求结果回调
 */
public interface ServerResponseResult {
    boolean responseResult(boolean result, String errMsg);
}
