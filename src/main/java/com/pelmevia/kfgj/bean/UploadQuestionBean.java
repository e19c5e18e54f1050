/*
 * Holds the reply to a questionnaire submission: code, msg and a model carrying the id of the
 * stored answer record.
 */
package com.pelmevia.kfgj.bean;

public class UploadQuestionBean {

    /**
     * code : success
     * model : {"patientQuestionnaireRecordId":"1"}
     */

    private String code;
    private String msg;
    private ModelBean model;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ModelBean getModel() {
        return model;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setModel(ModelBean model) {
        this.model = model;
    }

    /**
     * Wraps one string id, "1" in the sample. getModel returns null until set, so check it before
     * calling getPatientQuestionnaireRecordId.
     */
    public static class ModelBean {
        /**
         * patientQuestionnaireRecordId : 1
         */

        private String patientQuestionnaireRecordId;

        public String getPatientQuestionnaireRecordId() {
            return patientQuestionnaireRecordId;
        }

        public void setPatientQuestionnaireRecordId(String patientQuestionnaireRecordId) {
            this.patientQuestionnaireRecordId = patientQuestionnaireRecordId;
        }
    }
}
