/*
 * Serializable code and value pair plus a takeTime string; all fields are public and unchecked.
 */
package com.pelmevia.kfgj.bean;

import java.io.Serializable;

public class KeyValueBean implements Serializable {

    public String code;
    public String value;
    public String takeTime;

}
