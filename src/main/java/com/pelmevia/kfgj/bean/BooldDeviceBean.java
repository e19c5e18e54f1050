/*
 * Response wrapper for a device list: msg and code sit beside a ModelBean holding a status string
 * and a list of DataBean entries, each with a device number and a name.
 */
package com.pelmevia.kfgj.bean;

import java.util.List;

public class BooldDeviceBean {

    /**
     * msg : 请求成功
     * code : 00000
     * model : {"status":"true","data":[{"deviceNo":"AA:BB:CC:DD:EE:FF","name":"A1"}]}
     */

    private String msg;
    private String code;
    private ModelBean model;

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    public ModelBean getModel() {
        return model;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setModel(ModelBean model) {
        this.model = model;
    }

    /**
     * status is a String, "true" in the sample, not a boolean, so it has to be compared as text,
     * for example "true".equals(getStatus()).
     */
    public static class ModelBean {
        /**
         * status : true
         * data : [{"deviceNo":"AA:BB:CC:DD:EE:FF","name":"A1"}]
         */

        private String status;
        /**
         * data stays null until it is set; nothing here substitutes an empty list, so a missing
         * list and an empty one are different.
         */
        private List<DataBean> data;

        public String getStatus() {
            return status;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * One device entry, where deviceNo in the sample is a string of colon-separated hex pairs.
         */
        public static class DataBean {
            /**
             * deviceNo : AA:BB:CC:DD:EE:FF
             * name : A1
             */

            private String deviceNo;
            private String name;

            public String getDeviceNo() {
                return deviceNo;
            }

            public String getName() {
                return name;
            }

            public void setDeviceNo(String deviceNo) {
                this.deviceNo = deviceNo;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
