/*
 * The reply that carries the H5 page address. Only the nested path has getters; code and msg are
 * kept but not exposed.
 */
package com.pelmevia.kfgj.bean;

/**
 * H5页面地址：{code, msg, data:{path}}
 */
public class H5PathBean {
    private String code;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String path;

        public String getPath() {
            return path;
        }
    }
}
