/*
 * Scans for nearby Bluetooth devices whose name contains a chosen model string, reports matches to
 * the caller's Handler, and hands device upgrades to a BluetoothUpgrader. The constructor turns
 * the adapter on if it is off and registers one receiver on the given Activity. When the adapter
 * then reports STATE_ON, the receiver starts a scan by itself, while an adapter that was already
 * on needs an explicit startBTSearch. The end of discovery calls the subclass's discoverFinished,
 * and destroy must unregister from that same Activity.
 */
package com.symetia.ecg.axd.lib.upgrade.tools;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

public abstract class BluetoothBinding {

    /**
     * Cancels discovery on any message, whatever its what; built with the no-argument Handler, it
     * runs on the looper of the thread that creates this object.
     */
    private Handler mStopDiscovery = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mBTAdapter.cancelDiscovery();
        }
    };
    public BluetoothAdapter mBTAdapter;
    public BroadcastReceiver mBTReceiver;

    private Context mContext;
    private Activity mActivity;
    private Handler  mHandler;

    private String targetModel;

    private BluetoothUpgrader mUpgradeDeviceVersionTool;

    public BluetoothBinding(Context context, Activity activity, Handler handler) {
        // Only the application context is kept, for toasts; receiver registration uses the
        // Activity.
        mContext = context.getApplicationContext();
        mActivity = activity;
        mHandler = handler;
        init();
    }

    private void init() {
        // Any exception from setup is logged and swallowed, so construction completes even without
        // Bluetooth.
        try {
            BTInit();
        } catch (Exception e) {
            Log.e("bt", e.toString());
        }
    }

    private void BTInit() {
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBTAdapter == null) {
            Toast.makeText(mContext, " No devices supporting Bluetooth! ", Toast.LENGTH_SHORT).show();
        }
        // enable() starts turning the adapter on without waiting; the later STATE_ON broadcast is
        // what triggers the first scan.
        boolean opState = (mBTAdapter != null && mBTAdapter.isEnabled());
        if (mBTAdapter != null && !opState) {
            Log.i("lyj", "----------bluetooth open error");
            mBTAdapter.enable();
            Toast.makeText(mContext, "正在打开蓝牙!", Toast.LENGTH_SHORT).show();
        } else if (opState) {
            Log.i("lyj", "-----------bluetooth open success");
        }

        mBTReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String name = device.getName();
                    Log.i("lyj", "------------found device" + name);
                    // Only the device name is lowercased before the contains check, so targetModel
                    // should be given in lowercase; a device named "ECG-X1" matches "ecg" but not
                    // "ECG".
                    if (targetModel != null && name != null) {
                        if (name.toLowerCase().contains(targetModel)) {
                            Log.i("lyj", "-------------name:" + device.getName() + ", address:" + device.getAddress());
                            String result = name + "," + device.getAddress();
                            // Matches are reported only for addresses starting with "00:", as a
                            // message with what 100 and obj "name,address", e.g.
                            // "ecg1,00:11:22:33:44:55".
                            if (mActivity != null && device.getAddress().startsWith("00:")) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 100;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }

                }
                if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    discoverFinished();
                }
                if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {

                }
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.i("lyj", "bluetooth off");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.i("lyj", "bluetooth on");
                            // Waits 200 ms on the receiving thread after the adapter reports on,
                            // then starts a 5 s scan.
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            startBTSearch();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.i("lyj", "bluetooth is offing");
                            break;
                    }

                }
            }
        };
        IntentFilter mIntent = new IntentFilter();
        mIntent.addAction(BluetoothDevice.ACTION_FOUND);
        mIntent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        mIntent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mIntent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mActivity.registerReceiver(mBTReceiver, mIntent);
    }

    public abstract void discoverFinished();

    /**
     * May be set or changed at any time; while it is null every found device is ignored.
     */
    public void setModel(String targetModel) {
        this.targetModel = targetModel;
    }

    /**
     * Cancels only when a scan is running; the pending stop message stays queued and then just
     * calls cancelDiscovery on an idle adapter.
     */
    public void cancelBTSearch() {
        if (mBTAdapter.isDiscovering()) {
            mBTAdapter.cancelDiscovery();
        }
    }

    /**
     * Each call queues a stop message 5000 ms ahead, replacing any earlier one, so every scan
     * gets its own 5 s.
     */
    public void startBTSearch() {
        mBTAdapter.startDiscovery();
        mStopDiscovery.removeMessages(100);
        mStopDiscovery.sendEmptyMessageDelayed(100, 5000);
        Log.i("lyj", "--------start search");
    }

    //回收资源，注销广播（与注册时使用同一个Activity）
    public void destroy() {
        mActivity.unregisterReceiver(mBTReceiver);
    }

    /**
     * 升级已连接的设备版本
     *
     * @param activity          当前调用Activity
     * @param connectedDeviceMac 要升级的设备蓝牙MAC地址
     */
    public void upgradeDeviceVersion(Activity activity, String connectedDeviceMac) {
        // The upgrader is made once with the first Activity passed in; later calls reuse it and
        // pass only the new Activity to connect.
        if (mUpgradeDeviceVersionTool == null) {
            mUpgradeDeviceVersionTool = new BluetoothUpgrader(activity);
        }
        mUpgradeDeviceVersionTool.connect(activity, connectedDeviceMac);
    }
}
