package com.pelmevia.kfgj.bean;

import java.util.ArrayList;

/**
 * 当前用药返回
 *
 */
public class UseDrugBean {

    public ArrayList<UseDrugItem> data;

    public static class UseDrugItem {

        public String pharmacy_time_type; 	// 服药/用药类型  0-术前注射用药 1-术前口服用药 2-术后静脉输入 3-术后口服用药
        public String take_time; 			// 服药时间
        /**
         * list and data have no initializer and stay null until assigned.
         */
        public ArrayList<DrugItem> list; // 药物信息list

        public static class DrugItem {
            public String id; 					// 药物id
            public String drug_name; 			// 药物名称
            public String drug_image_url; 		// 图片链接
            public String drug_image_small_url; // 缩略图图片链接
            /**
             * Each drug carries its own pharmacy_time_type, independent of the field on its group.
             */
            public String pharmacy_time_type; 	// 服药/用药类型  0-术前注射用药 1-术前口服用药 2-术后静脉输入 3-术后口服用药
            public String dose; 				// 服药剂量
            public String unit_name; 			// 单位
            public String way_name; 			// 途径
            public String take_time; 			// 服药时间
            public String drug_remark; 			// 备注
            /**
             * Defaults to "0", so a drug whose is_delete is never set counts as not deleted.
             */
            public String is_delete = "0"; 		// 是否被删除 0-否 1-是
        }
    }

}
