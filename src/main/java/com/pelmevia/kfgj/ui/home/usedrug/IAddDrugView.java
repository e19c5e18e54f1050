/*
 * Callbacks through which AddDrugPresenter hands the add-drug screen an uploaded-image result,
 * drug search matches, and dose units.
 */
package com.pelmevia.kfgj.ui.home.usedrug;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.DrugQueryBean;
import com.pelmevia.kfgj.bean.DrugUnitBean;
import com.pelmevia.kfgj.bean.UplodImgResult;

import java.util.ArrayList;

public interface IAddDrugView extends BaseView {

    public void addDrugImg(UplodImgResult result);

    /**
     * 查询药品列表数据返回
     */
    void likeQuerySuccess(ArrayList<DrugQueryBean.QueryItem> data);

    /**
     * Called for every search that yields no usable match list.
     */
    void likeQueryFailed();

    void setDrugUnitList(ArrayList<DrugUnitBean.DrugUnitItem> data);
}
