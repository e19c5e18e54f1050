/*
 * Models a response whose model is a list of named entries, each with an integer statue, its
 * description and a nested list of named exceptions. Values pass through the getters and setters
 * unchanged.
 */
package com.pelmevia.kfgj.bean;

import java.util.List;

public class HealthManageNewBean {

    private String code;
    private String msg;
    /**
     * The setter keeps the list it is given, not a copy, so later changes a caller makes to that
     * list show through getModel.
     */
    private List<ModelBean> model;

    public String getCode() {
        return code;
    }

    public List<ModelBean> getModel() {
        return model;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setModel(List<ModelBean> model) {
        this.model = model;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class ModelBean {

        private String name;
        /**
         * statue is an int here and reads 0 when unset, while ExceptionListBean keeps its statue
         * as a String, so the two cannot be compared without a conversion.
         */
        private int statue;
        private String statueDesc;
        /**
         * Null until set; iterate only after a null check.
         */
        private List<ExceptionListBean> exceptionList;

        public List<ExceptionListBean> getExceptionList() {
            return exceptionList;
        }

        public String getName() {
            return name;
        }

        public int getStatue() {
            return statue;
        }

        public String getStatueDesc() {
            return statueDesc;
        }

        public void setExceptionList(List<ExceptionListBean> exceptionList) {
            this.exceptionList = exceptionList;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatue(int statue) {
            this.statue = statue;
        }

        public void setStatueDesc(String statueDesc) {
            this.statueDesc = statueDesc;
        }

        public static class ExceptionListBean {

            private String name;
            private String statue;

            public String getName() {
                return name;
            }

            public String getStatue() {
                return statue;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setStatue(String statue) {
                this.statue = statue;
            }
        }
    }
}
