package com.pelmevia.kfgj.bean;

import java.util.ArrayList;

/**
 * 手术提醒
 *
 */
public class RemindBean {

    /**
     * Public fields with no defaults. Every value is a String, flags included, so compare
     * read_flag and enter_flag with "0" or "1".
     */
    public ArrayList<RemindItem> data; 	// 评估提醒list

    public static class RemindItem {

        public String id; 			// 评估id
        public String notice_name; 	// 提醒标题
        public String notice_type; 	// 类型 1:手术提醒 2:复查提醒
        public String remind_context; // 提醒正文信息
        public String remind_time; 	// 提醒时间
        public String read_flag; 		// 0未读  1已读
        public String icon_url;			// 提醒图标
        public String enter_flag;		// 是否显示图标    0不显示  1显示
    }

}
