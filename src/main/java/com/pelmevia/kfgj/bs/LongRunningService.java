/*
 * Background Android service that listens to the step detector sensor and posts an EventBus event
 * tagged "bs" for each detected step. The listener is registered in onStartCommand and removed in
 * onDestroy. Binding is not offered, since onBind returns null. The ISplashView callbacks have
 * empty bodies.
 */
package com.pelmevia.kfgj.bs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.pelmevia.kfgj.bean.BaseEvenBusBean;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.ui.splash.ISplashView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LongRunningService extends Service implements ISplashView, SensorEventListener {
	private static final String TAG = "LongRunningService";
	private SensorManager sensorManager;
	private Sensor mStepCounter;
	private int mStepDetector = 0;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Although the field is named mStepCounter, it holds the step detector sensor, which
		// reports one event per step rather than a running total.
		mStepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		sensorManager.registerListener(this, mStepCounter, SensorManager.SENSOR_DELAY_NORMAL);
		// The start mode is whatever the base Service class returns.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (sensorManager != null) {
			// Removes this listener from every sensor. The null check covers a service destroyed
			// before onStartCommand ever ran.
			sensorManager.unregisterListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void showLoadingDialog() {

	}

	@Override
	public void dismissLoadingDialog() {

	}

	@Override
	public void getgainInitializeStept(BaseResponse response) {

	}

	@Override
	public void getTargetNumber(ArrayList<HealthManageMapBean.HealthMapItem> healthMapItems) {

	}

	@Override
	public void onAddBsSuccess() {

	}

	/**
	 * Both checks must pass before anything is posted: the event must come from a step detector,
	 * and values[0] must be exactly 1.0.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// 每检测到一步就发送一次通知
		if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR && event.values[0] == 1.0F) {
			// The event is tagged "bs" with the payload "1", one post per step. For example, ten
			// steps produce ten separate posts, so a receiver that counts steps adds one for each
			// event.
			BaseEvenBusBean<String> bsBaseEvenBusBean = new BaseEvenBusBean<String>("bs");
			bsBaseEvenBusBean.setObject("1");
			EventBus.getDefault().post(bsBaseEvenBusBean);
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
