package com.pelmevia.kfgj.bean;

import java.util.ArrayList;

public class CurePersonBean {

    /**
     * data stays null unless the response fills it.
     */
    public ArrayList<CurePersonItem> data;

    public static class CurePersonItem {

        /**
         * myself_flag : 是否为本人 0-否 1-是
         * waiting_state : 候诊状态：0-未候诊，1-候诊但未体征，2-候诊已体征，3-就诊3-叫号中
         * waiting_state_str : 候诊状态文字显示
         * review_order : 候诊者就诊时的预约编号
         * login_state : 是否在后台端登录过
         */

        public String myself_flag;
        /**
         * State codes are strings. Compare them with equals, for example
         * "2".equals(waiting_state).
         */
        public String waiting_state;
        public String waiting_state_str;
        public String review_order; //就诊编号
        public String login_state;

    }
}
