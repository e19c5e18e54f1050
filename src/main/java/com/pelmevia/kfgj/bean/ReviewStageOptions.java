/*
 * Serializable holder of review stage options. Each entry is Serializable too, since serializing
 * the ArrayList needs every element serializable.
 */
package com.pelmevia.kfgj.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 * 复查阶段选项
 */

public class ReviewStageOptions implements Serializable{

    public ArrayList<ReviewOptionsItem> data; 	// 复查阶段选项list

    public static class ReviewOptionsItem implements Serializable{
        public String id; 			// 评估id
        public String stage_name; 	// 评估阶段
        public String choice_flag;
    }

}
