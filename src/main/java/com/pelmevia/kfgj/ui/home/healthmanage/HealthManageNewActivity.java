/*
 * Shows the rehabilitation-management home as a two-column grid of health categories fetched by
 * HealthManagePresenter, and opens the detail screen for the tapped category. The list is
 * requested in onResume, so it is refetched every time the screen returns to the front. Each time,
 * getHealthList replaces modelList and the adapter. Most IHealthManageView callbacks are left
 * empty because this screen uses only the category list.
 */
package com.pelmevia.kfgj.ui.home.healthmanage;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.adapter.HealthManagerAdapter;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.bean.HealthManageNewBean;
import com.pelmevia.kfgj.bean.TimeInfo;
import com.pelmevia.kfgj.bean.WeightBean;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.ui.home.healthmanage.knx.KnxListActivity;
import com.pelmevia.kfgj.view.callback.MyMarkerCallBack;

import java.util.ArrayList;
import java.util.List;

public class HealthManageNewActivity extends BaseActivity<HealthManagePresenter> implements MyMarkerCallBack, IHealthManageView, View.OnClickListener, HealthManagerAdapter.OnItemClickListener {

    private RecyclerView mRv;
    private List<HealthManageNewBean.ModelBean> modelList = new ArrayList<>();
    private HealthManagerAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_healthmanae_new;
    }

    @Override
    public void initView() {
        RelativeLayout include_healthmanage_titlebar = (RelativeLayout) findViewById(R.id.include_healthmanage_titlebar);
        new TitleBarManager.Builder(include_healthmanage_titlebar, "康复管理").goGreenBack(this);
        mRv = (RecyclerView) findViewById(R.id.rv);
    }

    @Override
    public void initData() {

    }

    @Override
    public HealthManagePresenter initPresenter() {
        // Stores the presenter in the inherited field that onResume uses.
        presenter = new HealthManagePresenter(this);
        return presenter;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and after returning from any detail screen, so the grid reflects
        // changes made there.
        presenter.getHealthDList();
    }

    @Override
    public void setMapData(ArrayList<HealthManageMapBean.HealthMapItem> healthMapItems) {

    }

    @Override
    public void setMapDataFailed() {

    }

    @Override
    public void setSingleMarkerData(int position, String xDate, int yValue) {

    }

    @Override
    public void setDoubleMarkerData(int position, String yValue1, int yValue2) {

    }

    @Override
    public void getTimeInfoByType(TimeInfo timeInfo) {

    }

    @Override
    public void addSuccsees() {

    }

    @Override
    public void getWeightChart(WeightBean weightBean) {

    }

    @Override
    public void getHealthList(HealthManageNewBean healthList) {
        // onItemClick indexes this list, so it is replaced together with the adapter to keep click
        // positions matching the grid.
        modelList = healthList.getModel();
        adapter = new HealthManagerAdapter(this, modelList, this);
        mRv.setLayoutManager(new GridLayoutManager(this, 2));
        mRv.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, HealthManageActivity.class);
        String type;
        // The category is chosen by its display name. A tile named 血糖, for example, opens
        // HealthManageActivity with type 血糖.
        if ("血压".equals(modelList.get(position).getName())) {
            type = "血压";
            intent.putExtra("type", type);
        } else if ("心率".equals(modelList.get(position).getName())) {
            type = "心率";
            intent.putExtra("type", type);
        } else if ("血糖".equals(modelList.get(position).getName())) {
            type = "血糖";
            intent.putExtra("type", type);
        } else if ("血脂".equals(modelList.get(position).getName())) {
            type = "血脂";
            intent.putExtra("type", type);
        } else if ("步数".equals(modelList.get(position).getName())) {
            type = "步数";
            intent.putExtra("type", type);
        } else if ("心电图".equals(modelList.get(position).getName())) {
            // The ECG tile opens KnxListActivity instead, and the return skips the
            // HealthManageActivity launch below.
            Intent intent1 = new Intent(this, KnxListActivity.class);
            startActivity(intent1);
            return;
        }
        // A name matching none of the branches still opens HealthManageActivity, but without a
        // type extra.
        startActivity(intent);

    }
}
