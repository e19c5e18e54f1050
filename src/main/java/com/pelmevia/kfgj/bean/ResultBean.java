/*
 * Holds a response whose model is a list of uploaded image records. Each record has an id, an
 * upload time, full and thumbnail image paths, and the id of its check record; these are the keys
 * shown in the comment at the top of the class.
 */
package com.pelmevia.kfgj.bean;

import java.util.List;

public class ResultBean {


    /**
     * id : 7646
     * i_time : 2018-06-05 10:34
     * image_url : /uploadFiles/5/20180605102610_878535_043.jpg
     * image_small_url : /uploadFiles/5/Thumb_20180605102610_878535_043.jpg
     * check_record_id : 3187
     */

    private String code;
    private String msg;
    /**
     * A list, unlike the single model object in QuestionBean; null until set.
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

    public static class ModelBean {
        private String id;
        /**
         * Time text in "yyyy-MM-dd HH:mm" form in the sample, kept as a string rather than a
         * parsed date.
         */
        private String i_time;
        private String image_url;
        private String image_small_url;
        private String check_record_id;
        /**
         * Not in the response sample; every record starts with 1 and changes only through setType.
         */
        private int type = 1;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getI_time() {
            return i_time;
        }

        public void setI_time(String i_time) {
            this.i_time = i_time;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getImage_small_url() {
            return image_small_url;
        }

        public void setImage_small_url(String image_small_url) {
            this.image_small_url = image_small_url;
        }

        public String getCheck_record_id() {
            return check_record_id;
        }

        public void setCheck_record_id(String check_record_id) {
            this.check_record_id = check_record_id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
