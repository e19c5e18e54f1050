/*
 * A single public field holding a head image path string.
 */
package com.pelmevia.kfgj.bean;

public class HeaderBean {

    /**
     * "headImagePath":"头像路径"
     */
    public String headImagePath;
}
