/*
 * Lazily creates one shared instance on the first getInstance call and hands out two device types,
 * both starting as BluetoothDevice.DEVICE_TYPE_CLASSIC.
 */
package com.symetia.ecg.axd.lib.collect.otherTools;

import android.bluetooth.BluetoothDevice;

/**
 * 实时采集与 Holter 所用的设备连接类型; 两者都是经典蓝牙串口(SPP)设备
 */
public class ConnectionSettings {
    private static ConnectionSettings instance;

    /**
     * The same kind of int that BluetoothDeviceManager.startDiscovery compares with
     * BluetoothDevice.getType.
     */
    private int realTimeType = BluetoothDevice.DEVICE_TYPE_CLASSIC;
    private int holterType = BluetoothDevice.DEVICE_TYPE_CLASSIC;

    public static ConnectionSettings getInstance() {
        if (instance == null) {
            instance = new ConnectionSettings();
        }
        return instance;
    }

    public int getRealTimeType() {
        return realTimeType;
    }

    public int getHolterType() {
        return holterType;
    }
}
