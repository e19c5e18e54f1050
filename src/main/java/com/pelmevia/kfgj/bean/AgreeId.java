/*
 * Response wrapper holding a message, a result code and a nested model that carries a single
 * agreement id.
 */
package com.pelmevia.kfgj.bean;

public class AgreeId {

    /**
     * msg : 请求成功
     * code : 00000
     * model : {"agreementId":"12"}
     */

    private String msg;
    /**
     * In the sample payload, code is "00000" on success, the same value that
     * BaseResponse.isSuccess tests for.
     */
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
     * Inner model; agreementId is kept as a String, matching the quoted value in the sample
     * payload.
     */
    public static class ModelBean {
        /**
         * agreementId : 12
         */

        private String agreementId;

        public String getAgreementId() {
            return agreementId;
        }

        public void setAgreementId(String agreementId) {
            this.agreementId = agreementId;
        }
    }
}
