/*
 * Serializable, so the result can be put into an Intent extra.
 */
package com.pelmevia.kfgj.bean;

import java.io.Serializable;

/**
 * 身份证识别结果
 */
public class IdCardORc implements Serializable {
    private String idNo;

    public String getIdNo() {
        return idNo;
    }
}
