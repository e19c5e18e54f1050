package com.pelmevia.kfgj.ui.home.usedrug;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.UseDrugBean;

import java.util.ArrayList;

public interface IUseDrugView extends BaseView {

    void setUseDrugSuccess(ArrayList<UseDrugBean.UseDrugItem> data);

    /**
     * type is 1, 2 or 3 for morning, noon or evening. item is the deleted drug of that period's list.
     */
    void deleteDrugSuccess(int type, UseDrugBean.UseDrugItem.DrugItem item);

    void setUseDrugTimeSuccess(String type, String time);
}
