/*
 * Holds the reply to an image upload: code, msg and a list with one entry per uploaded image,
 * giving its full path and its thumbnail path.
 */
package com.pelmevia.kfgj.bean;

import java.util.List;

/**
 * 上传图片之后的返回
 */

public class UplodImgResult {


    /**
     * code : success
     * msg :
     * model : [{"image_small_url":"/uploadFiles/103/Thumb_20170518150754_151910_707.jpg","image_url":"/uploadFiles/103/20170518150754_151910_707.jpg"}]
     */

    private String code;
    private String msg;
    /**
     * A list even when one image is uploaded; the sample has exactly one entry, and the field is
     * null until set.
     */
    private List<ModelBean> model;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ModelBean> getModel() {
        return model;
    }

    public void setModel(List<ModelBean> model) {
        this.model = model;
    }

    /**
     * Both paths are relative, starting with /uploadFiles/, not full URLs. In the sample, the
     * thumbnail differs from the full image only by a Thumb_ prefix on the file name.
     */
    public static class ModelBean {
        /**
         * image_small_url : /uploadFiles/103/Thumb_20170518150754_151910_707.jpg
         * image_url : /uploadFiles/103/20170518150754_151910_707.jpg
         */

        private String image_small_url;
        private String image_url;

        public String getImage_small_url() {
            return image_small_url;
        }

        public void setImage_small_url(String image_small_url) {
            this.image_small_url = image_small_url;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }
    }
}
