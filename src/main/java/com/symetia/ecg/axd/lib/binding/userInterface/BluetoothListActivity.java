/*
 * Lists nearby Bluetooth devices found by a BluetoothBinding search and lets the user pick one to
 * bind. The binding posts each found name to the static messageHandler as message 100, which
 * appends it to the shared adapter unless it is already listed. Tapping a row stops the search and
 * asks for confirmation. On confirm, the pick is saved as a JSON list under the
 * "ECGEquipmentHistory" preference and the page closes. Permissions are requested as the page
 * opens, and any answer to that request starts the search again.
 */
package com.symetia.ecg.axd.lib.binding.userInterface;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.symetia.ecg.axd.lib.binding.storage.SharedPrefs;
import com.symetia.ecg.axd.lib.binding.bean.ECGEquipmentBean;
import com.symetia.ecg.axd.lib.collect.controls.SelfDialogs;
import com.symetia.ecg.axd.lib.upgrade.tools.BluetoothBinding;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.BLUETOOTH;
import static android.Manifest.permission.BLUETOOTH_ADMIN;
import static android.Manifest.permission.BLUETOOTH_PRIVILEGED;
import static android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * 蓝牙搜索页面
 * -- 设备详情
 */
public class BluetoothListActivity extends AppCompatActivity {

    /**
     * Rebuilt from the stored JSON before the duplicate check; each successful bind clears it and
     * writes it back holding only the new device.
     */
    private ArrayList<ECGEquipmentBean> boundEquipments = new ArrayList<>();//心电设备列表
    private SelfDialogs dialog;//绑定设备对话框
    private SelfDialogs warningDialog;//警示框，设备已绑定过
    /**
     * These three are static so the static messageHandler can reach them; they point at the list
     * of the page instance that ran onCreate last.
     */
    private static ListView deviceList;//搜索内容列表
    private static ArrayAdapter<String> deviceAdapter;
    private static List<String> deviceNames;
    private BluetoothBinding binding;//绑定模块
    private LinearLayout emptyLayout;//搜索内容为空时布局
    /**
     * Starts at 0, so the first tap always passes the 1500 ms check.
     */
    private long lastClickTime; //点击间隔时间，防止误碰,时间为1.5秒

    /**
     * handle 多线程界面更新
     */
    public static Handler messageHandler = new Handler() {
        // Message 100 carries a found device name in obj; every other code is ignored.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // Messages that arrive while no adapter exists, such as after onDestroy has
                    // cleared it, are dropped.
                    if (deviceAdapter == null) {
                        break;
                    }
                    String deviceName = (String) msg.obj;
                    // count2 counts entries that differ from the new name, so it equals the item
                    // count only when the name is absent: with [A, B] and name B, count2 is 1, not
                    // 2, and B is not added again.
                    int count2 = 0;
                    for (int i = 0; i < deviceAdapter.getCount(); i++) {
                        if (!deviceAdapter.getItem(i).equals(deviceName)) {
                            count2++;
                        }
                    }
                    if (count2 == deviceAdapter.getCount()) {
                        deviceAdapter.add(deviceName);
                        deviceAdapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // lastClickTime is updated on every tap, even ignored ones, so taps at 0, 1000 and
            // 2000 ms open only the first dialog, because each later tap comes within 1500 ms of
            // the one before it.
            long currentTime = System.currentTimeMillis();//当前系统时间
            if (currentTime - lastClickTime > 1500) {
                binding.cancelBTSearch();
                //item格式：厂商名,MAC
                String string = deviceNames.get(position);
                // split[0] becomes the brand and split[1] the MAC; a row without a comma makes
                // split[1] throw ArrayIndexOutOfBoundsException.
                String[] split = string.split(",");
                final String mac = split[1];
                final String brand = split[0];

                dialog = new SelfDialogs(BluetoothListActivity.this, true);
                dialog.setMessage("是否绑定该设备？");
                dialog.setCommitButton("确认", new SelfDialogs.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        @SuppressLint("SimpleDateFormat")
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                        // The bind time is stored as a formatted display string in the device's
                        // default locale, not as a timestamp.
                        String date = sdf.format(new Date());
                        ECGEquipmentBean data = new ECGEquipmentBean();
                        data.setBrand(brand);
                        data.setMac(mac);
                        data.setDate(date);
                        // An empty stored value means nothing has been bound yet, so the new
                        // device is written without a duplicate check.
                        String ecgEquipmentHistory = SharedPrefs.getString(BluetoothListActivity.this, "ECGEquipmentHistory", "");
                        if ("".equals(ecgEquipmentHistory)) {//还没有设备
                            boundEquipments.clear();
                            boundEquipments.add(data);
                            SharedPrefs.putString(BluetoothListActivity.this, "ECGEquipmentHistory", new Gson().toJson(boundEquipments));
                            Toast.makeText(BluetoothListActivity.this, " 成功绑定设备！", Toast.LENGTH_SHORT).show();
                            finish();//设备绑定成功后，自动关闭蓝牙设备选择页面
                        } else {//已绑定过其他设备
                            boundEquipments = new Gson().fromJson(SharedPrefs.getString(BluetoothListActivity.this, "ECGEquipmentHistory", ""), new TypeToken<List<ECGEquipmentBean>>() {
                            }.getType());
                            // count differs from the list size exactly when some stored MAC equals
                            // this one; the comparison is exact string equality, so case matters.
                            int count = 0;
                            for (int i = 0; i < boundEquipments.size(); i++) {
                                if (!boundEquipments.get(i).getMac().equals(mac)) {
                                    count++;
                                }
                            }
                            // A duplicate MAC shows a one-button warning and leaves both the page
                            // and the stored list unchanged.
                            if (count != boundEquipments.size()) {
                                warningDialog = new SelfDialogs(BluetoothListActivity.this, false);
                                warningDialog.setMessage("设备已绑定过，请选择其他设备！");
                                warningDialog.setCommitButton("我知道了", new SelfDialogs.onYesOnclickListener() {
                                    @Override
                                    public void onYesClick() {
                                        warningDialog.dismiss();
                                    }
                                });
                                if (warningDialog != null) {
                                    warningDialog.show();
                                }
                            } else {
                                // The stored history is replaced by a one-element list holding
                                // just the new device, so any earlier binding is dropped.
                                boundEquipments.clear();
                                boundEquipments.add(data);
                                SharedPrefs.putString(BluetoothListActivity.this, "ECGEquipmentHistory", new Gson().toJson(boundEquipments));
                                Toast.makeText(BluetoothListActivity.this, " 成功绑定设备！", Toast.LENGTH_SHORT).show();
                                finish();//设备绑定成功后，自动关闭蓝牙设备选择页面
                            }

                        }
                        // Runs on every branch, so the confirm dialog closes whether the bind was
                        // saved or the warning was shown.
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
            lastClickTime = currentTime;
        }
    };

    /**
     * Each group is requested only when its first permission is not granted. The groups go in one
     * request, as a request made while another is shown is refused, and the search runs again
     * once it is answered.
     */
    public void checkPermissions() {
        List<String> missing = new ArrayList<>();
        // 验证定位权限是否开启，未开启申请
        if (ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missing.add(ACCESS_COARSE_LOCATION);
        }
        // 验证蓝牙权限是否开启，未开启申请
        if (ContextCompat.checkSelfPermission(this, BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            missing.addAll(Arrays.asList(BLUETOOTH, BLUETOOTH_ADMIN, BLUETOOTH_PRIVILEGED));
        }
        // 验证写内存权限是否开启，未开启申请
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.addAll(Arrays.asList(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, MOUNT_UNMOUNT_FILESYSTEMS));
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The search restarts after any permission answer, whatever the request code and whether
        // or not the permissions were granted.
        startSearch();
    }

    /*
     * 开始搜索蓝牙设备
     * */
    public void startSearch() {
        // The binding is built once per page instance and reused on later searches, including
        // after onStop has called destroy on it; its discoverFinished callback shows the empty
        // layout or the list depending on whether any name arrived.
        if (binding == null) {
            binding = new BluetoothBinding(this, BluetoothListActivity.this, messageHandler) {
                @Override
                public void discoverFinished() {
                    if (deviceNames.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        deviceList.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        deviceList.setVisibility(View.VISIBLE);
                    }
                }
            };
            binding.setModel("cc1612");
        }
        binding.startBTSearch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and ids are looked up by name in the host package, so these resource names must
        // exist there; getIdentifier returns 0 for a missing one.
        setContentView(getResources().getIdentifier("wr_activity_bluetooth_list", "layout", getPackageName()));
        View view = findViewById(getResources().getIdentifier("wr_activity_return", "id", getPackageName()));
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The permission request and the first search start before the list and adapter are set up
        // below, and the permission answer starts the search a second time through
        // onRequestPermissionsResult.
        checkPermissions();
        //开始搜索设备
        startSearch();
        deviceList = findViewById(getResources().getIdentifier("wr_searchList", "id", getPackageName()));
        emptyLayout = findViewById(getResources().getIdentifier("wr_ecg_linear", "id", getPackageName()));
        deviceNames = new ArrayList<String>();
        // The adapter keeps deviceNames as its backing list, so add and clear on the adapter
        // change deviceNames, which the click listener and discoverFinished read.
        deviceAdapter = new ArrayAdapter<String>(BluetoothListActivity.this, android.R.layout.simple_list_item_1, deviceNames);
        deviceList.setAdapter(deviceAdapter);
        findViewById(getResources().getIdentifier("wr_searchDeice", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts a new search and empties the list so that only devices found again are
                // shown; discoverFinished later decides whether the empty layout appears.
                startSearch();
                deviceAdapter.clear();
                deviceAdapter.notifyDataSetChanged();
            }
        });
        deviceList.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the page empties the list and calls destroy on the search; the binding object
        // itself is kept for the next startSearch.
        deviceAdapter.clear();
        deviceAdapter.notifyDataSetChanged();
        if (binding != null) {
            binding.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放静态引用，避免持有已销毁的页面
        if (deviceAdapter != null && deviceAdapter.getContext() == this) {
            // Reached only when the static adapter was built by this page, so a newer page that
            // has already replaced the statics keeps its own list, and pending 100 messages from
            // the shared handler are discarded.
            messageHandler.removeMessages(100);
            deviceList = null;
            deviceAdapter = null;
            deviceNames = null;
        }
    }

}
