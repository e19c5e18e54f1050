/*
 * Holds one review stage, its time and state as public strings.
 */
package com.pelmevia.kfgj.bean;

/**
 *
 * 复查阶段
 */

public class ReviewStageBean {

    public String stage;
    public String time;
    public String review_state;

}
