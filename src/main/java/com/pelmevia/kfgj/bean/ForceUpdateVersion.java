/*
 * Response wrapper that lists version entries: msg, code and a List of ModelBean, each with a
 * build number, force-update flag, publish time, update content and version string.
 */
package com.pelmevia.kfgj.bean;

import java.util.List;

public class ForceUpdateVersion {


    /**
     * msg : 请求成功
     * code : 00000
     * model : [{"build_num":0,"if_force_update":0,"publish_time":"","update_content":"","version":""}]
     */

    private String msg;
    private String code;
    /**
     * Unlike CheckVersionBean, which has single top-level fields, this is a list; it stays null
     * until set.
     */
    private List<ModelBean> model;

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    public List<ModelBean> getModel() {
        return model;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setModel(List<ModelBean> model) {
        this.model = model;
    }

    /**
     * build_num is an int and so orders numerically, whereas version is free text; as strings,
     * "1.10" sorts before "1.9".
     */
    public static class ModelBean {
        /**
         * build_num : 0
         * if_force_update : 0
         * publish_time :
         * update_content :
         * version :
         */

        private int build_num;
        /**
         * if_force_update is 0 in the sample and, being an int, stays 0 for an entry that omits
         * it.
         */
        private int if_force_update;
        /**
         * publish_time and update_content are plain strings that may be empty, as in the sample.
         */
        private String publish_time;
        private String update_content;
        private String version;

        public int getBuild_num() {
            return build_num;
        }

        public int getIf_force_update() {
            return if_force_update;
        }

        public String getPublish_time() {
            return publish_time;
        }

        public String getUpdate_content() {
            return update_content;
        }

        public String getVersion() {
            return version;
        }

        public void setBuild_num(int build_num) {
            this.build_num = build_num;
        }

        public void setIf_force_update(int if_force_update) {
            this.if_force_update = if_force_update;
        }

        public void setPublish_time(String publish_time) {
            this.publish_time = publish_time;
        }

        public void setUpdate_content(String update_content) {
            this.update_content = update_content;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
