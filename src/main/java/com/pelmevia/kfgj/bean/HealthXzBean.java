/*
 * Holds a type, two limit strings and a value; only y_value starts non-null, as empty text.
 */
package com.pelmevia.kfgj.bean;

public class HealthXzBean {

    public String type;
    public String down_limit;
    public String up_limit;
    public String y_value = "";
}
