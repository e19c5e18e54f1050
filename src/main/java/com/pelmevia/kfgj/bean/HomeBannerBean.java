/*
 * Holds a list of banner items with id, title, type, image and video addresses and outreach data;
 * outreach_url starts empty, the rest null.
 */
package com.pelmevia.kfgj.bean;

import java.util.ArrayList;

public class HomeBannerBean {

    public ArrayList<BannerItem> data;
    public static class BannerItem {
        public String id;
        public String title;
        public String image_url;
        public String type;
        public String video_url; // 	视频地址
        public String outreach_flag;
        public String outreach_url = "";
    }

}
