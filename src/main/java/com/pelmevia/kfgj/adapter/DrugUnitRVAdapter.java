package com.pelmevia.kfgj.adapter;

import android.content.Context;

import com.pelmevia.kfgj.bean.DrugUnitBean;

import java.util.List;

/**
 * The dose units of the chosen drug, one line each, as AddDrugRVAdapter lists drug names.
 */
public class DrugUnitRVAdapter extends AddDrugRVAdapter {

    public interface OnItemClickListener extends AddDrugRVAdapter.OnItemClickListener {
    }

    public DrugUnitRVAdapter(Context context, List<DrugUnitBean.DrugUnitItem> data, OnItemClickListener listener) {
        super(context, listener, data);
    }

    @Override
    protected String getText(Object item) {
        return ((DrugUnitBean.DrugUnitItem) item).unit_name;
    }
}
