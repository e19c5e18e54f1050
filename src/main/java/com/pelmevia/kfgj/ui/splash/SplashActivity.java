/*
 * Splash screen that prepares app-wide state and then routes the user onward. initView stores the
 * server clock offset, calls HuanXinManager.hxLogin, restores push tags, sets the logged-in flag
 * and picks the next screen from the stored version code. initData asks the presenter for the step
 * baseline and the agreement ID, and starts a background service. Step-counter readings arrive
 * through onSensorChanged into allStep, which the baseline callback then uses either to upload a
 * baseline or to compute today's steps. Listener registration follows the activity lifecycle
 * through onResume and onPause.
 */
package com.pelmevia.kfgj.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import cn.jpush.android.api.JPushInterface;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.bean.SystemTime;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.bs.LongRunningService;
import com.pelmevia.kfgj.constant.UserInfoConstant;
import com.pelmevia.kfgj.manager.HuanXinManager;
import com.pelmevia.kfgj.preference.SettingPreference;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.api.MineApi;
import com.pelmevia.kfgj.ui.agreement.Agreementctivity;
import com.pelmevia.kfgj.ui.main.MainActivity;
import com.pelmevia.kfgj.ui.userInfo.SexActivity;
import com.pelmevia.kfgj.utils.DataUtils;
import com.pelmevia.kfgj.utils.JpushUtils;
import com.pelmevia.kfgj.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.ArrayList;

public class SplashActivity extends BaseActivity<SplashPresenter> implements SensorEventListener,ISplashView {
    private SharedPreferences preferences;
    /**
     * Version code saved by the first-run branch of initView; empty until that branch has run
     * once.
     */
    private String version;
    private SensorManager sensorManager;
    private Sensor stepSensor;
    /**
     * Last cumulative step-counter value as text, such as "5234.0"; empty until the first sensor
     * event.
     */
    private String allStep;
    /**
     * Steps since the server baseline, set only when the baseline request returns one.
     */
    private String todayStep;


    /**
     * Returns the installed versionCode as a string, or "0" if the package lookup throws, so the
     * result is never null and never equals an empty stored version.
     */
    public static String getAppVersionCode(Context context) {
        String versionCode = "0";
        try {
            // get the package info
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode + "";//版本号
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }

    /**
     * Fetches server time and stores server minus device milliseconds as the clock offset; a
     * server time of 1,000,005,000 ms against a device time of 1,000,000,000 ms stores 5000. A
     * null or empty time, or one that fails to parse and leaves server at 0, stores nothing, and
     * errors are ignored.
     */
    private void getSystemTime() {
        CompositeDisposable disposable = new CompositeDisposable();
        DisposableObserver d = HomeApi.getInstance().getSystemTime()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SystemTime>() {
                    @Override
                    public void onNext(SystemTime data) {
                        if (data == null || TextUtils.isEmpty(data.time)) {
                            return;
                        }

                        long server = 0;
                        try {
                            server = DataUtils.stringToLong(data.time);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (server > 0) {
                            long device = System.currentTimeMillis();
                            long diff = server - device;
                            SettingPreference.INSTANCE.setSystemDiff(diff);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        disposable.add(d);
    }
    private void getUserInfo() {
        CompositeDisposable disposable = new CompositeDisposable();
        DisposableObserver d = MineApi.getInstance().getUserInfo()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<UserInfo>>() {
                    @Override
                    public void onNext(final BaseResponse<UserInfo> info) {
                        if (info==null||info.model==null){
                            return;
                        }

                        UserInfo data = info.model;
                        if (data != null) {
                            UserInfoUtils.saveUserInfo(data);

                        }

                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }

                });
        disposable.add(d);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void getTargetNumber(ArrayList<HealthManageMapBean.HealthMapItem> data) {
        HealthManageMapBean.HealthMapItem healthMapItem = new HealthManageMapBean.HealthMapItem();
        for(int i=0 ; i<data.size() ; i++){
            if (data.get(i).type.equals("6")){
                healthMapItem = data.get(i);
                break;
            }
        }
    }

    @Override
    public void getgainInitializeStept(BaseResponse baseResponse) {
        // 尚未读到计步传感器数据时不处理
        if (TextUtils.isEmpty(allStep)) {
            return;
        }
        // A null model means the server has no baseline yet, so the current cumulative count is
        // uploaded as one: "5234.0" is sent as "5234".
        if(baseResponse.model == null){
            presenter.setgainInitializeStept((int) Double.parseDouble(allStep)+"");
        }else{
            // Otherwise today's steps are the cumulative count minus the stored baseline, both
            // truncated to int: allStep "5234.0" and a baseline of 5000 give "234". The model's
            // text must parse as a number.
            todayStep=""+((int) Double.parseDouble(allStep)-(int) Double.parseDouble(baseResponse.model.toString()));
        }

    }

    @Override
    public void initData() {
        // Both requests answer through the ISplashView callbacks; the step reply is used only if a
        // sensor reading has already set allStep.
        presenter.getgainInitializeStept();
        presenter.getAgreeId("005","2");//获取用户协议ID


        DataUtils.getCurrentDate();
        DataUtils.getWeekBefore();

        // Requested on every splash launch; startService on an already running service just
        // delivers another start request.
        startService(new Intent(SplashActivity.this, LongRunningService.class));


    }

    @Override
    public SplashPresenter initPresenter() {
        // Assigns the inherited presenter field as well as returning it; the callbacks in this
        // class read that field.
        presenter = new SplashPresenter(this);
        return presenter;
    }

    @Override
    public void initView() {
        // Private preferences file named "version" holding the version code saved by the first-run
        // branch below.
        preferences =getSharedPreferences("version",0);
        version=preferences.getString("version","");
        getSystemTime(); // 获取系统时间
        //环信登陆
        HuanXinManager.hxLogin();
        // Push tags are restored only when some were saved earlier, and push is resumed first if
        // it had been stopped.
        if (!TextUtils.isEmpty(WorkPreference.INSTANCE.getJpushTags())) {
            if (JPushInterface.isPushStopped(this)) {
                JPushInterface.resumePush(getApplicationContext());
            }
            JpushUtils instance = new JpushUtils(this);
            instance.setTagAndAlias(WorkPreference.INSTANCE.getJpushTags(), WorkPreference.INSTANCE.getJpushAlias());
        }
        // UserType is a global flag: 1 when a token is stored, 0 otherwise. The routing below
        // reads it, so it must be set before that check.
        if (TextUtils.isEmpty(WorkPreference.INSTANCE.getToken())) {
            UserInfoConstant.UserType = 0;
        } else {
            UserInfoConstant.UserType = 1;
        }

        //初始化传感器
        sensorManager=(SensorManager)getSystemService(this.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a step counter; onPause checks for that
        // before unregistering.
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER); // 获取步数传感器


        String setUserisEdite = WorkPreference.INSTANCE.getsetUserisEdite();

        // A matching, non-empty stored version means this version code has already passed the
        // agreement step. A first install or an upgraded versionCode falls to the else branch.
        if(version.equals(getAppVersionCode(this))&&!version.equals("")){
// 如果用了用户信息没有完善，则进入信息完善界面
            if(TextUtils.isEmpty(setUserisEdite)&&UserInfoConstant.UserType==1){
                startActivity(new Intent(SplashActivity.this, SexActivity.class));
                finish();

            }else{
                // Otherwise the splash shows for 3000 ms before MainActivity; finish() keeps the
                // splash off the back stack.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                },3000);
            }


        }else{

            SharedPreferences.Editor edit = preferences.edit();
            // The current version is saved, with commit writing synchronously, before the
            // agreement screen opens. The next launch therefore takes the returning branch even if
            // this one never gets a result back.
            edit.putString("version",getAppVersionCode(this));

            //提交数据
            edit.commit();
            // Request code 10086 ties this launch to the check in onActivityResult.
            startActivityForResult(new Intent(SplashActivity.this, Agreementctivity.class),10086);

        }





    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the agreement screen, cancel included, continues to MainActivity after
        // the same 3000 ms delay; this path skips the SexActivity check.
        if(requestCode==10086){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            },3000);

        }
    }

    @Override
    public void onAddBsSuccess() {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        // TYPE_STEP_COUNTER reports steps since the last reboot, so allStep is a running total,
        // not today's count. The float is stored as text, so 5234.0f becomes "5234.0".
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            Log.e("步数", "onSensorChanged: 当前步数：" + event.values[0]);
            allStep=event.values[0]+"";

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 移除监听
        if (stepSensor != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        // Registration on each resume is undone in onPause, so readings arrive only while the
        // splash is in the foreground.
        super.onResume();
        // 注册监听
        sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);

    }

}
