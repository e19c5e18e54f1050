package com.pelmevia.kfgj.bean;

import java.util.ArrayList;

public class DrugUnitBean {


    /**
     * type : 单位名称
     * data : [{"drugId":"药品ID","drugUnit":"药品单位编码","unit_name":"单位-名称"}]
     */

    public String type;
    /**
     * Each item pairs a drug id with one unit code and its display name. data can be null.
     */
    public ArrayList<DrugUnitItem> data;

    public static class DrugUnitItem {
        /**
         * drugId : 药品ID
         * drugUnit : 药品单位编码
         * unit_name : 单位-名称
         */

        public String drugId;
        public String drugUnit;
        public String unit_name;

    }
}
