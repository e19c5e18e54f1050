/*
 * Models a response whose model is a list of devices, each with a machine id, a management code
 * and a name, all strings passed through the getters and setters unchanged.
 */
package com.pelmevia.kfgj.bean;

import java.util.List;

public class MyDevice {

    private String code;
    private String msg;
    /**
     * Null until set, which differs from an empty list; check before iterating.
     */
    private List<ModelBean> model;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ModelBean> getModel() {
        return model;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setModel(List<ModelBean> model) {
        this.model = model;
    }

    public static class ModelBean {

        private String bloodPressureMachineId;
        /**
         * The field's spelling recurs in getEquipmentMangereCode and setEquipmentMangereCode, so a
         * rename must cover both accessors and every caller.
         */
        private String equipmentMangereCode;
        private String name;

        public String getBloodPressureMachineId() {
            return bloodPressureMachineId;
        }

        public String getEquipmentMangereCode() {
            return equipmentMangereCode;
        }

        public String getName() {
            return name;
        }

        public void setBloodPressureMachineId(String bloodPressureMachineId) {
            this.bloodPressureMachineId = bloodPressureMachineId;
        }

        public void setEquipmentMangereCode(String equipmentMangereCode) {
            this.equipmentMangereCode = equipmentMangereCode;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
