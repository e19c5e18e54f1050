package com.symetia.ecg.axd.lib.collect.btTools;

import android.app.Activity;
import android.os.Environment;

public class BluetoothConfig {

	public static Activity activity;


	public static String statusMessage = "";

	public static BluetoothDeviceManager signalProcessor;

	public static float scale;
	public static int gain;

	public static final String dataDirectory = Environment.getExternalStorageDirectory()+"/ecgData/";

}
