package com.pelmevia.kfgj.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 * 复查历史
 */

public class ReviewHistoryBean implements Serializable{

    public ArrayList<ReviewHistoryItem> data; 	// 复查历史list

    /**
     * The nested class is Serializable too. Adding a field of a non-serializable type would make
     * serializing the bean fail.
     */
    public static class ReviewHistoryItem implements Serializable{
        public String id; 			// 评估id
        public String time_stage; 	// 评估阶段
        public String stage_name; 	 // 评估阶段的描述
        public String edit_flag; 			// 编辑标记
        public String review_result;	 //  复查结果，在复查状态为已关闭时有值
        public String review_state; 		//  复查状态0-未申请 1-重新申请中  2-重新申请通过  3-重新申请未通过  4-已申请 5-申请中 6-申请未通过
        public String str_review_state; 		// 复查状态的描述
    }

}
