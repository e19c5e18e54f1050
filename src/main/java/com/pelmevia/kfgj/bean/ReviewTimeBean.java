/*
 * Holds selectable review times, each with an id and order time, plus the applied time.
 */
package com.pelmevia.kfgj.bean;

import java.util.ArrayList;

/**
 * 复查时间
 */

public class ReviewTimeBean {
    public ArrayList<ReviewTimeItem> data;
    public String review_apply_time;

    public static class ReviewTimeItem {
        public String id; 			// 评估id
        public String order_time;
    }

}
