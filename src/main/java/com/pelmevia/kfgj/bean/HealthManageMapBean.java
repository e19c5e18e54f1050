/*
 * Holds chart series: each item pairs a type and limit strings with a list of points that hold
 * string dates, values and ids, and every field starts null.
 */
package com.pelmevia.kfgj.bean;

import java.util.ArrayList;

public class HealthManageMapBean {

    public ArrayList<HealthMapItem> data;

    public static class HealthMapItem {
        public ArrayList<XyItem> xy;
        public String type;
        public String down_limit;
        public String up_limit;
        public static class XyItem {
            public String y_value;
            public String x_date;
            public String id;
        }
    }

}
