/*
 * Callbacks through which the reminders presenter returns list pages, load completion, and
 * per-position delete and read confirmations to the screen.
 */
package com.pelmevia.kfgj.ui.remind;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.RemindBean;

import java.util.ArrayList;

public interface IRemindView extends BaseView {
    void setRemindData(ArrayList<RemindBean.RemindItem> data,int type);

    void setRemindError();

    void loadFinish(int type);

    void deleteMessageSuccess(int position);

    void onMessageReadSuccess(int position);
}
