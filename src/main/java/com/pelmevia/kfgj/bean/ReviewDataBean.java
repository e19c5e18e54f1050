/*
 * Holds review images as public fields; each entry gives an id, a full image link and a thumbnail
 * link.
 */
package com.pelmevia.kfgj.bean;

import java.util.ArrayList;

/**
 *
 * 复查数据
 */

public class ReviewDataBean {

    public ArrayList<ReviewDataItem> data; 	// 复查数据

    public static class ReviewDataItem {

        public String id; 			// 评估id
        public String image_small_url; 	 // 缩略图链接
        public String image_url; 			// 图片链接
    }

}
