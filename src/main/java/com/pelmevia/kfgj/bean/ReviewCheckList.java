/*
 * Holds the checkup report list as public fields; each entry has an id, a check name and an icon
 * link.
 */
package com.pelmevia.kfgj.bean;

import java.util.ArrayList;

/**
 * 复查检查报告
 */

public class ReviewCheckList {

    public ArrayList<ReviewCheckItem> data; 	// 复查检查数据

    public static class ReviewCheckItem {
        public String id; 			// 评估id
        public String check_name; 	 // 检查名称


        public String icon_url;			// 提醒图标
    }

}
