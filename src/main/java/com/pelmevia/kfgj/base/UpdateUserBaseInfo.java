/*
 * Holds the request body for a user-info update. Each entry in the first list names one field by
 * key and gives its new value as a string. The second list holds the chosen medical-history ids.
 */
package com.pelmevia.kfgj.base;

import java.util.List;

/**
 * Body of updateUserBaseInfo: the fields to change, and the ids of the chosen medical history.
 */
public class UpdateUserBaseInfo {

    private List<UpdateKeyListBean> updateKeyList;
    private List<String> medicalHistoryIdList;

    public List<UpdateKeyListBean> getUpdateKeyList() {
        return updateKeyList;
    }

    public void setUpdateKeyList(List<UpdateKeyListBean> updateKeyList) {
        this.updateKeyList = updateKeyList;
    }

    public List<String> getMedicalHistoryIdList() {
        return medicalHistoryIdList;
    }

    public void setMedicalHistoryIdList(List<String> medicalHistoryIdList) {
        this.medicalHistoryIdList = medicalHistoryIdList;
    }

    /**
     * A single key/value change. The class has setters only, so its values are filled in and never
     * read back here.
     */
    public static class UpdateKeyListBean {
        private String key;
        private String value;

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
