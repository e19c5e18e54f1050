/*
 * Serializable holder for a review's id, stage, review state and time strings.
 */
package com.pelmevia.kfgj.bean;

import java.io.Serializable;

public class AddReviewBean implements Serializable {


    /**
     * id :
     * stage :
     * review_state :
     */
    public String id;
    public String stage;
    public String review_state;
    public String time;

}
