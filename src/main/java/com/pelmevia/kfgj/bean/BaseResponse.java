/*
 * Generic response envelope of code, a typed model and msg, where isSuccess compares code with
 * "00000".
 */
package com.pelmevia.kfgj.bean;

import java.io.Serializable;

/**
 * 响应数据实体
 */
public class BaseResponse<T> implements Serializable {

    public String code; //结果码
    public T model; //数据
    public String msg; //提示信息


    /**
     * 返回结果码是否为成功的标识 00000
     *
     * @return
     */
    public boolean isSuccess() {
        return code.equals("00000");
    }


}
