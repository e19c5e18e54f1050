/*
 * Holds one system time value as a public string.
 */
package com.pelmevia.kfgj.bean;

/**
 * 系统时间
 */

public class SystemTime {
    public String time;
}
