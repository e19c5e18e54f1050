package com.symetia.ecg.axd.lib.collect.btTools;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

public class BluetoothConfig {

	public static Activity activity;


	public static String statusMessage = "";

	public static BluetoothDeviceManager signalProcessor;

	public static Context context;
	// 0: 未连接, 1: 1.0 设备, 2: 2.0 设备
	public static int mode;
	public static String address = "";
	// the device's version reply in hex, and the version and device generation read from it
	public static String versionMessage = "";
	public static float currentVersion;
	public static int deviceVersionFlag;

	public static float scale;
	public static int gain;

	public static final String dataDirectory = Environment.getExternalStorageDirectory()+"/ecgData/";

}
