/*
 * Shows the ECG devices stored under the "ECGEquipmentHistory" preference and lets the user unbind
 * them or open BluetoothListActivity to bind another. Each onResume reloads the JSON list into
 * equipments, rebuilds bindMacs from it and reruns initViews, so coming back from the search page
 * shows its changes. Unbinding removes the row from both lists and writes equipments back as JSON.
 * The return button hands bindMacs to the caller with result code 128 under the "bind_mac_list"
 * extra and then finishes.
 */
package com.symetia.ecg.axd.lib.binding.userInterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetia.ecg.axd.lib.binding.bean.ECGEquipmentBean;
import com.symetia.ecg.axd.lib.binding.storage.SharedPrefs;
import com.symetia.ecg.axd.lib.collect.controls.SelfDialogs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电设备信息页面
 * -- 设备ID
 * -- 品牌型号
 */
public class ECGEquipmentListActivity extends Activity {

    /**
     * Null until the first onResume, then replaced on each resume; EquipmentAdapter reads it by
     * position.
     */
    private ArrayList<ECGEquipmentBean> equipments = null;
    /**
     * Holds the MACs of equipments in the same order; this is the list the return button hands
     * back.
     */
    private ArrayList<String> bindMacs = new ArrayList<>();//已绑定设备的MAC地址
    private ListView historyList;//历史绑定设备列表
    private EquipmentAdapter adapter;//历史绑定设备适配器
    private RelativeLayout emptyLayout;//页面为空界面布局
    private RelativeLayout returnLayout;//返回按钮布局
    private Button bindButton;//绑定设备按钮
    private TextView bindTextView;
    private SelfDialogs dialog;

    /**
     * 初始化控件
     */
    private void initViews() {
        //获取布局
        emptyLayout = findViewById(getResources().getIdentifier("wr_rl_empty", "id", getPackageName()));
        returnLayout = findViewById(getResources().getIdentifier("wr_activity_return", "id", getPackageName()));
        //获取当前手机型号绑定过的心电采集仪设备
        historyList = findViewById(getResources().getIdentifier("wr_lv_history", "id", getPackageName()));
        bindButton = findViewById(getResources().getIdentifier("wr_ecg_binding", "id", getPackageName()));
        bindTextView = findViewById(getResources().getIdentifier("wr_ecg_binding_TextView", "id", getPackageName()));

        // Runs on every onResume, so the views are looked up and their listeners set again each
        // time the page comes back.
        setupView();
    }

    /**
     * 控件数据初始化
     * 有无绑定设备
     */
    private void setupView() {
        // With no stored device only the empty layout is shown and no new adapter is set;
        // otherwise a fresh adapter is built over the list just loaded.
        if (equipments == null || equipments.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            adapter = new EquipmentAdapter();
            historyList.setAdapter(adapter);
        }
        //绑定设备 Button Click
        bindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and the text both open the search page; the device list refreshes in
                // onResume when the user returns.
                Intent intent = new Intent(ECGEquipmentListActivity.this, BluetoothListActivity.class);
                startActivity(intent);
            }
        });
        //绑定设备 TextView Click
        bindTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ECGEquipmentListActivity.this, BluetoothListActivity.class);
                startActivity(intent);
            }
        });
        //退出
        returnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller receives code 128 with the current MACs; leaving the page any other
                // way sets no result in this class.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("bind_mac_list", bindMacs);
                setResult(128, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("wr_activity_ecg_equipment", "layout", getPackageName()));
    }

    @Override
    protected void onResume() {
        // No stored history gives an empty device list, and bindMacs is cleared to match it.
        if ("".equals(SharedPrefs.getString(ECGEquipmentListActivity.this, "ECGEquipmentHistory", ""))) {
            equipments = new ArrayList<>();
            if (bindMacs != null) {
                bindMacs.clear();
            }
        } else {
            equipments = new Gson().fromJson(SharedPrefs.getString(ECGEquipmentListActivity.this, "ECGEquipmentHistory", ""), new TypeToken<List<ECGEquipmentBean>>() {
            }.getType());
            // bindMacs is cleared before refilling so MACs from an earlier resume are not
            // repeated.
            bindMacs.clear();
            for (int i = 0; i < equipments.size(); i++) {
                bindMacs.add(equipments.get(i).getMac());
            }
        }
        initViews();
        super.onResume();
    }

    /**
     * 历史绑定设备列表适配器
     */
    class EquipmentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the outer equipments field on each call, so after a resume replaces that list
            // the adapter sees the new one.
            return equipments.size();
        }

        @Override
        public Object getItem(int position) {
            return equipments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their looked-up views in the tag, so findViewById runs only when
            // a row is first inflated.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(getResources().getIdentifier("wr_item_ecg_equipment", "layout", getPackageName()), null);
                viewHolder.macView = convertView.findViewById(getResources().getIdentifier("wr_search_info", "id", getPackageName()));
                viewHolder.brandView = convertView.findViewById(getResources().getIdentifier("wr_search_title", "id", getPackageName()));
                viewHolder.idView = convertView.findViewById(getResources().getIdentifier("wr_ecg_id", "id", getPackageName()));
                viewHolder.dateView = convertView.findViewById(getResources().getIdentifier("wr_ecg_date", "id", getPackageName()));
                viewHolder.unbindButton = convertView.findViewById(getResources().getIdentifier("wr_ecg_Unbound", "id", getPackageName()));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rows are numbered from 1, so position 0 is shown as device 1.
            viewHolder.idView.setText("当前绑定设备" + (position + 1));
            viewHolder.brandView.setText("品牌：" + equipments.get(position).getBrand());
            viewHolder.macView.setText("MAC值：" + equipments.get(position).getMac());
            viewHolder.dateView.setText("设备绑定时间：" + equipments.get(position).getDate());
            // A new listener is set on every bind, so a recycled row's button acts on the position
            // that row currently shows.
            viewHolder.unbindButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog = new SelfDialogs(ECGEquipmentListActivity.this, true);
                    dialog.setMessage("确定解除与12导联心电采集仪的绑定？");
                    dialog.setCommitButton("确认", new SelfDialogs.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            // remove(position) returns the removed bean, and its MAC string is
                            // then removed from bindMacs by value, taking out the first equal
                            // entry; with MACs [X, Y] and position 1, both lists end up holding
                            // only X.
                            bindMacs.remove(equipments.remove(position).getMac());
                            EquipmentAdapter.this.notifyDataSetChanged();
                            if (equipments.isEmpty()) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            // The shortened list is written back even when empty, as "[]", so the
                            // stored value is no longer empty and the next onResume parses it into
                            // an empty list.
                            SharedPrefs.putString(ECGEquipmentListActivity.this, "ECGEquipmentHistory", new Gson().toJson(equipments));
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelButton("取消", new SelfDialogs.onNoOnclickListener() {

                        @Override
                        public void onNoClick() {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });
            return convertView;
        }

        /**
         * ViewHolder显示控件查找缓存器
         * 定义控件属性
         */
        class ViewHolder {
            TextView brandView;
            TextView macView;
            TextView idView;
            TextView dateView;
            Button unbindButton;
        }
    }
}
