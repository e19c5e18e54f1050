/*
 * Drives one ECG collection session on screen. It turns Bluetooth on, asks the server whether the
 * app may collect, then starts a CollectController that searches for the recorder and reports
 * battery, lead, progress, heart-rate and file events back through overridden callbacks. An
 * integer collectState, changed by the centre button and the mode menu, picks which panel is
 * visible and what the next tap does: 15-second saves, abnormal saves, open-ended timed sessions,
 * or sending patient data to the recorder for Holter recording. Saved files collect in ecgDataList
 * until the user finishes. They then go back to the caller in resultIntent or on to
 * EcgUploadActivity. Handlers move background results to the main thread: 301 and 302 for startup,
 * 123 for a delayed finish, and 309 to 311 for the loading dialog and timer.
 */
package com.symetia.ecg.axd.lib.collect.userInterface;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.bean.HolterUserInfo;
import com.symetia.ecg.axd.lib.collect.bean.PersonInfoFor24Hours;
import com.symetia.ecg.axd.lib.collect.btTools.BluetoothConfig;
import com.symetia.ecg.axd.lib.collect.btTools.BluetoothDeviceManager;
import com.symetia.ecg.axd.lib.collect.btTools.CollectController;
import com.symetia.ecg.axd.lib.collect.controls.HolterUserInfoDialog;
import com.symetia.ecg.axd.lib.collect.controls.NoticeDialog;
import com.symetia.ecg.axd.lib.collect.controls.SelfDialogs;
import com.symetia.ecg.axd.lib.collect.controls.TitleContentYesNoDialog;
import com.symetia.ecg.axd.lib.collect.otherTools.LocationHelper;
import com.symetia.ecg.axd.lib.collect.otherTools.ServerResponseResult;
import com.symetia.ecg.axd.lib.playback.userInterface.EcgPlaybackActivity;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.settings.ServerUrls;
import com.symetia.ecg.axd.lib.upload.userInterface.EcgUploadActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EcgCollectingActivity extends Activity {

    /**
     * MAC addresses from the launching intent. They are passed unchanged to the controller's
     * setHolterEvents each time initCollector runs, and may be null when the extra is absent.
     */
    private ArrayList<String> deviceMacList = null;
    /**
     * User info from the intent. When it is null, finishCollect returns the saved files to the
     * caller with result code 126 instead of opening the upload screen.
     */
    private EcgUserInfo ecgUserInfo;

    /**
     * Patient shown in the Holter start dialog. readIntentExtras substitutes an empty name, sex
     * "1" and an empty birthday when the intent carries none, so later getSex and getBirthday
     * calls always see a non-null object.
     */
    private HolterUserInfo holterUserInfo;

    /**
     * The server's allow_ecg_data value, written on the OkHttp thread. enterObserverMode keeps
     * normal collection only when this is "1" and startResult is 1.
     */
    private String allowEcgData;

    private BluetoothAdapter bluetoothAdapter;
    private Dialog loadingDialog;

    // 收集项
    private List<String> collectItems = new ArrayList<>();

    private SelfDialogs retryDialog, noticeDialog, deviceDisconnectedDialog, bluetoothClosedDialog;
    private HolterUserInfoDialog holterUserInfoDialog;
    private SelfDialogs deviceErrorDialog;
    private SelfDialogs startHolterDialog;
    private SelfDialogs unsupportedDialog;
    private TitleContentYesNoDialog lowBatteryDialog;
    private TitleContentYesNoDialog exitCollectDialog;
    private SelfDialogs lowPowerDialog;
    private Dialog holterNoticeDialog;
    private SelfDialogs collectFinishDialog;

    private ImageView exitButton;
    private TextView heartRateText;
    private TextView bluetoothStatusText;
    private TextView leadFallStatusText;
    private TextView powerStatusText;
    private TextView digestPicture;

    private boolean leadNormal;
    private boolean browserMode;

    // 0:静息待采集, 1:静息采集中, 2:动态Holter, 3:异常待采集, 4:异常采集中, 5:普通模式, 6:普通模式计时中, 7:监测模式, 8:监测模式计时中
    private int collectState = 0;
    /**
     * arg1 of the last 301 message. It is 1 after a server reply with code 0, and 0 after observer
     * mode, a network failure or an unparseable body.
     */
    private int startResult;
    /**
     * Value returned by beginSaveSession, in the same units as onSegmentProgress. The elapsed time
     * shown while timing is progress minus this value.
     */
    private long collectStartTime = 0;

    private CollectController ecgCollector;
    /**
     * Last battery level from onLeadStatus, 0 to 4, and 0 until the first status arrives. Starting
     * Holter skips the low-battery warning only at 4.
     */
    private int batteryLevel;
    /**
     * Hash of the timer thread whose 311 messages messageHandler accepts. Messages from any other
     * RefreshTimerThread are dropped.
     */
    private int timerThreadHash;
    /**
     * Start time in milliseconds that RefreshTimerThread subtracts from the current time before
     * formatting.
     */
    private long timerBaseTime;
    /**
     * Address from queryDeviceAddress at connect time. It is sent in the connected broadcast.
     */
    private String connectedMac;
    /**
     * Latest segment progress. It is reset to 0 on connect. While it is above 0,
     * showDeviceErrorDialog does nothing.
     */
    private int collectProgress;
    /**
     * Set once the recorder accepts a Holter start, or as soon as the user submits the info
     * dialog. After that, a disconnect is reported as Holter started and closes the screen instead
     * of showing the disconnect dialog.
     */
    private boolean holterStarted = false;
    /**
     * Turns true on the first progress of 5 or more, so the mode-switch icon is enabled there once
     * rather than on every segment.
     */
    private boolean connectionReady = false;

    /**
     * Files saved in normal mode, in save order. finishCollect copies and clears it, and the show
     * methods count it by file type.
     */
    private List<ECGData> ecgDataList = new ArrayList<>();
    private String yesButtonText, noButtonText;
    /**
     * Current timer thread. messageHandler compares its hash with timerThreadHash before showing a
     * time.
     */
    private RefreshTimerThread refreshThread;
    /**
     * Filled from LocationHelper before each ECGData is built. It is package-private and shared by
     * every saved record.
     */
    String deviceId = "";
    String deviceName = "";
    private ViewGroup bottomNotifyMsgVg;
    private ViewGroup ecgCollectingVg;
    private ViewGroup ecgHolterVg;
    private ViewGroup catchExceptionVg;
    private ViewGroup factoryModeVg;
    private ViewGroup collectDataVg;
    private ViewGroup automaticModeVg;
    private ViewGroup catchExceptionModeVg;
    private ViewGroup bottomSwitchModeVg;
    private ViewGroup switchHolterRestingVg;        //Holter和静息模式切换按钮
    private ViewGroup switchDigestModeVg;
    private TextView stopCatchExceptionText;
    private TextView exceptionFileCountText;
    private TextView monitorTimeText;
    private TextView binFileCountText;
    private TextView switchDigestModeText;
    private TextView automaticRemainingTime;
    private TextView bottomNotifyMsg;
    private TextView holterModeText;
    private TextView restingModeText;
    private ImageView switchHolterRestingIcon;
    private TextView monitorModeText;
    private TextView factoryModeNotice;
    private TextView factoryTimerPreCollect;
    private TextView countTimerText;
    private TextView collectDataNoticeText;
    private ViewGroup collectDataNoticeVg;
    private Button collectEcgAction;
    private TextView ecgBinFileCount;
    private TextView ecgCollectingNotice;
    private TextView collectExceptionText;
    private ViewGroup exceptionVg;
    private TextView ecgBinExceptionFileCount;
    private Button collectEcgExceptionAction;

    /**
     * Binds views and builds every dialog first, because the controller callbacks created in
     * initCollector use them. Both Bluetooth branches then create the collector and ask the server
     * for permission. The 301 message that this request posts is what starts the device search.
     * When enableBluetooth returns false, enable is called once more before continuing. The
     * receiver registered in bindViews repeats the server request when STATE_ON arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.i("blb", "-------get package name:" + getPackageName());
        // Layout resolved by name at run time through getIdentifier, so a layout with this name
        // must exist in the app package.
        setContentView(getResources().getIdentifier("digest_activity_main", "layout", getPackageName()));
        bindViews();
        readIntentExtras();
        if (enableBluetooth()) {
            initCollector();
            requestServerCount(new ServerResponseResult() {
                @Override
                public boolean responseResult(boolean success, String msg) {
                    // The callback's Runnable does nothing. Collection is driven by the 301
                    // message, not by this result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    return true;
                }
            });

        } else {
            BluetoothAdapter.getDefaultAdapter().enable();
            initCollector();
            requestServerCount(new ServerResponseResult() {
                @Override
                public boolean responseResult(boolean success, String msg) {
                    Log.i("blb", "response1:");
                    return true;
                }
            });
        }
    }

    /**
     * Forwards unchanged to the superclass. All setup is in the one-argument onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Stops the controller and drops any pending 302 device-error message, so its dialog cannot
     * appear after destruction. It then unregisters the Bluetooth receiver; that call is wrapped
     * because it throws if the receiver is not registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ecgCollector != null)
            ecgCollector.stopCollect();
        if (startResultHandler.hasMessages(302))
            startResultHandler.removeMessages(302);
        try {
            unregisterReceiver(bluetoothStateReceiver);
        } catch (Exception ignore) {
            Log.i("blb", "unregister receiver error");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fills the selected-user line in the Holter start dialog, but only while that dialog shows
     * and its info block is visible. Sex "1" shows as male and anything else as female. The age
     * part needs a parseable yyyy-MM-dd birthday. With the default empty birthday, parseBirthday
     * returns null, getAge throws, and the catch writes name and sex only.
     */
    private void updateSelectedUserInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (startHolterDialog != null && startHolterDialog.isShowing()) {
                    ViewGroup basicInfoLayout = (ViewGroup) startHolterDialog
                            .findViewById(getResources().getIdentifier(
                                    "wr_selectUserBasicInfo", "id", getPackageName()));
                    if (basicInfoLayout.getVisibility() == View.VISIBLE) {
                        TextView selectedUserInfoText = (TextView) startHolterDialog
                                .findViewById(getResources().getIdentifier(
                                        "wr_selectedUserInfoText", "id", getPackageName()));
                        try {
                            selectedUserInfoText.setText(
                                    holterUserInfo.getUserName() + ", " +
                                            (holterUserInfo.getSex().equalsIgnoreCase("1") ? "男" : "女") +
                                            ", " + getAge(parseBirthday(holterUserInfo.getBirthday())));
                        } catch (Exception e) {
                            e.printStackTrace();
                            selectedUserInfoText.setText(
                                    holterUserInfo.getUserName() + ", " +
                                            (holterUserInfo.getSex().equalsIgnoreCase("1") ? "男" : "女"));
                        }
                    }
                }
            }
        });
    }

    /**
     * The result code is ignored: every 301 message, success or failure, starts a normal
     * collection. startResult itself is read later in enterObserverMode.
     */
    private void onStartResult(int result) {
        startNormalCollect();
    }

    /**
     * Resets to resting state 0, shows that panel and starts the controller's device search with
     * the scanning Bluetooth icon.
     */
    private void startNormalCollect() {
        collectState = 0;
        showDigestMode();
        ecgCollector.startSearch();
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
        bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        Log.i("blb", "start normal");
    }

    /**
     * Asks the secure API, with method sdk.collect, whether this app may collect. It reports back
     * by posting a 301 message to startResultHandler, whose arg1 is 1 only for a reply with code
     * 0. In observer mode "1" no request is made: the callback gets false and a 301 with arg1 0 is
     * posted at once. OkHttp calls the Callback on its own thread, so the handler moves the
     * outcome to the main thread. resultIntent and allowEcgData are still written from that
     * background thread.
     */
    private void requestServerCount(final ServerResponseResult result) {
        Log.i("blb", "request server count1");
        if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
            result.responseResult(false, "");
            Message msg1 = startResultHandler.obtainMessage();
            msg1.obj = "";
            msg1.arg1 = 0;
            msg1.what = 301;
            startResultHandler.sendMessage(msg1);
            return;
        }
        String url = ServerUrls.getSecureApiUrl();
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_id", ECGGlobalSettings.getAppId())
                .addFormDataPart("app_secret", ECGGlobalSettings.getAppSecret())
                .addFormDataPart("method", "sdk.collect")
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // A new client for each request, with 10-second connect and 15-second write limits. The
        // read timeout is left at the client default.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.responseResult(false, "");
                resultIntent.putExtra("ret_code", "11601");
                resultIntent.putExtra("err_msg", "");

                Message msg1 = startResultHandler.obtainMessage();
                msg1.obj = "";
                msg1.arg1 = 0;
                msg1.what = 301;
                startResultHandler.sendMessage(msg1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonString;
                try {
                    // Reading the body can fail after the headers arrive. That case goes through
                    // onFailure so it gets the same 11601 result.
                    jsonString = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                Log.i("blb", "-------request server count's response string:" + jsonString);
                try {
                    JSONObject rootJson = new JSONObject(jsonString);
                    // optInt returns 0 when code is absent, so a JSON object without a code field
                    // also takes this success branch.
                    if (rootJson.optInt("code") == 0) {
                        Log.i("blb", "----------response successful");

                        JSONObject dataJson = rootJson.optJSONObject("data");
                        allowEcgData = dataJson.optString("allow_ecg_data");

                        //允许发送心电数据
                        resultIntent.putExtra("ret_code", "00000");

                        Log.i("blb", "start interface");

                        Message msg1 = startResultHandler.obtainMessage();
                        msg1.obj = jsonString;
                        msg1.arg1 = 1;
                        msg1.what = 301;
                        startResultHandler.sendMessage(msg1);

                    } else {
                        // A non-zero code only logs. No 301 message is posted and the callback is
                        // not called, so this request does not start the device search.
                        Log.i("blb", "request server count3");
                    }

                } catch (JSONException e) {
                    // Unparseable body gives ret_code 11602 with the raw body as err_msg. It then
                    // follows the same arg1 0 path as a network failure.
                    resultIntent.putExtra("ret_code", "11602");
                    resultIntent.putExtra("err_msg", jsonString);
                    result.responseResult(false, jsonString);

                    Message msg1 = startResultHandler.obtainMessage();
                    msg1.obj = jsonString;
                    msg1.arg1 = 0;
                    msg1.what = 301;
                    startResultHandler.sendMessage(msg1);
                }

            }
        });
    }

    /**
     * Reads the launch extras. deviceMacList and ecgUserInfo may stay null, while holterUserInfo
     * always ends up non-null.
     */
    private void readIntentExtras() {
        Intent startIntent = getIntent();
        deviceMacList = startIntent.getStringArrayListExtra("device_mac_list");
        ecgUserInfo = (EcgUserInfo) startIntent.getSerializableExtra("ecg_user_info");

        holterUserInfo = (HolterUserInfo) startIntent.getSerializableExtra("ecg_holter_user_info");
        if (holterUserInfo == null) {
            holterUserInfo = new HolterUserInfo();
            holterUserInfo.setUserName("");
            holterUserInfo.setSex("1");
            holterUserInfo.setBirthday("");
        }
    }

    /**
     * Fetches the default adapter on first use and asks it to turn on. The boolean returned by
     * enable decides which onCreate branch runs.
     */
    private boolean enableBluetooth() {
        if (bluetoothAdapter == null)
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.enable();
    }

    /**
     * Reacts to adapter state changes while the activity lives. STATE_ON keeps any existing
     * collector, passes the MAC list again and repeats the server request, whose 301 reply
     * restarts the search. STATE_OFF closes an open retry dialog and shows the closed-Bluetooth
     * dialog, whose button finishes the activity. Other states are ignored.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_ON:
                        BluetoothAdapter.getDefaultAdapter().enable();
                        BluetoothAdapter.getDefaultAdapter().getState();

                        initCollector();
                        requestServerCount(new ServerResponseResult() {
                            @Override
                            public boolean responseResult(boolean success, String msg) {
                                Log.i("blb", "response1:");
                                return true;
                            }
                        });
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        if (retryDialog != null && retryDialog.isShowing()) {
                            retryDialog.dismiss();
                        }
                        bluetoothClosedDialog.show();
                        break;
                }
            }
        }
    };

    /**
     * Creates the controller once, as an anonymous subclass whose overrides are the only route by
     * which device events reach this screen. Later calls keep the existing instance but pass
     * deviceMacList to setHolterEvents again. The constructor receives the main view and root view
     * ids looked up by name, the global collect mode and the shared collectItems list.
     */
    private void initCollector() {
        if (ecgCollector == null) {
            ecgCollector = new CollectController(this,
                    getResources().getIdentifier("digestMainView", "id", getPackageName()),
                    ECGGlobalSettings.getCollectMode(),
                    getResources().getIdentifier("wr_rootView", "id", getPackageName()),
                    1, "cc1612", collectItems) {

                @Override
                public void onCountdownTick(int second) {
                    if (second < 0)
                        return;

                    if (ecgCollectingNotice != null) {
                        SpannableString nt = new SpannableString("正在采集，还剩 " + second + " S结束");
                        if (second >= 10) {
                            nt.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            nt.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            nt.setSpan(new RelativeSizeSpan(1.5f), 7, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            nt.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        ecgCollectingNotice.setText(nt);
                    }

                }

                @Override
                public void onLeadStatus(int batteryInfo, int[] leadStates) {
                    Drawable drawable;
                    String txt;

                    batteryLevel = batteryInfo;
                    if (batteryInfo == 0) {
                        drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_kumedianliang);
                        txt = "没电";
                        powerStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        powerStatusText.setText(txt);
                    } else if (batteryInfo == 1) {
                        drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_didianliang);
                        txt = "低电量";
                        powerStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        powerStatusText.setText(txt);
                    } else if (batteryInfo == 2) {
                        drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_zhongdianliang);
                        txt = "中电量";
                        powerStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        powerStatusText.setText(txt);
                    } else if (batteryInfo == 3) {
                        drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_gandianliang);
                        txt = "高电量";
                        powerStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        powerStatusText.setText(txt);
                    } else if (batteryInfo == 4) {
                        drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_mandianliang);
                        txt = "满电量";
                        powerStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        powerStatusText.setText(txt);
                    }

                    // lt only tells whether any flagged entry exists. Its text is never displayed.
                    String lt = new String("");
                    for (int i = 0; i < leadStates.length; i++) {
                        if (leadStates[i] == 1) {
                            switch (i) {
                                case 0:
                                    lt += "1,";
                                    break;
                                case 1:
                                    lt += "2,";
                                    break;
                                case 2:
                                    lt += "V1,";
                                    break;
                                case 3:
                                    lt += "V2,";
                                    break;
                                case 4:
                                    lt += "V3,";
                                    break;
                                case 5:
                                    lt += "V4,";
                                    break;
                                case 6:
                                    lt += "V5,";
                                    break;
                                case 7:
                                    lt += "V6,";
                                    break;
                            }
                        }
                    }
                    if (lt != null & lt.length() != 0) {
                        lt.substring(0, lt.length() - 1);

                        TextView lfstView = findViewById(R.id.lead_fall_status);
                        TextView lfstupView = findViewById(R.id.lead_fall_status_up);
                        String ltStr1 = new String("");
                        String ltStr2 = new String("胸导");

                        // Builds two labels, one for the limb leads at indices 0 and 1 and one for
                        // the chest leads at indices 2 to 7, with commas between names. For
                        // example, flags at indices 1, 2 and 7 give the lower-left limb label and
                        // a chest label ending in V1,V6, each followed by the detached suffix. The
                        // loop reads indices 0 to 7 directly, so leadStates needs at least eight
                        // entries whenever a flag is set.
                        for (int i = 0; i < 8; i++) {
                            if (i == 0 && leadStates[i] == 1)
                                ltStr1 = "肢导左上";

                            if (i == 1 && leadStates[i] == 1) {
                                if (ltStr1 != null && ltStr1.length() != 0)
                                    ltStr1 = ltStr1 + ",肢导左下";
                                else
                                    ltStr1 = ltStr1 + "肢导左下";
                            }

                            if (i == 2 && leadStates[i] == 1) {
                                ltStr2 = ltStr2 + "V1";
                            }

                            if (i == 3 && leadStates[i] == 1) {
                                if (ltStr2.equals("胸导"))
                                    ltStr2 = ltStr2 + "V2";
                                else
                                    ltStr2 = ltStr2 + ",V2";
                            }

                            if (i == 4 && leadStates[i] == 1) {
                                if (ltStr2.equals("胸导"))
                                    ltStr2 = ltStr2 + "V3";
                                else
                                    ltStr2 = ltStr2 + ",V3";
                            }

                            if (i == 5 && leadStates[i] == 1) {
                                if (ltStr2.equals("胸导"))
                                    ltStr2 = ltStr2 + "V4";
                                else
                                    ltStr2 = ltStr2 + ",V4";
                            }

                            if (i == 6 && leadStates[i] == 1) {
                                if (ltStr2.equals("胸导"))
                                    ltStr2 = ltStr2 + "V5";
                                else
                                    ltStr2 = ltStr2 + ",V5";
                            }

                            if (i == 7 && leadStates[i] == 1) {
                                if (ltStr2.equals("胸导"))
                                    ltStr2 = ltStr2 + "V6";
                                else
                                    ltStr2 = ltStr2 + ",V6";
                            }

                        }

                        ltStr1 = ltStr1 + "导联脱落";
                        ltStr2 = ltStr2 + "导联脱落";

                        // After the suffix is added, a label that equals only the suffix, or the
                        // chest prefix plus the suffix, means no lead of that group is off. That
                        // line is then cleared instead of showing the bare text.
                        if (ltStr1.equals("导联脱落"))
                            lfstupView.setText("");
                        else
                            lfstupView.setText(ltStr1);

                        if (ltStr2.equals("胸导导联脱落"))
                            lfstView.setText("");
                        else
                            lfstView.setText(ltStr2);

                        drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_daolyichang);
                        txt = "导联异常";
                        leadNormal = false;
                    } else {
                        TextView lfstupView = findViewById(R.id.lead_fall_status_up);
                        lfstupView.setText("");

                        TextView lfstView = findViewById(R.id.lead_fall_status);
                        lfstView.setText("");

                        drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_daolzhengc);
                        txt = "导联正常";
                        leadNormal = true;
                    }

                    leadFallStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    leadFallStatusText.setText(txt);
                }

                @Override
                public void onHolterResult(final boolean result) {
                    Log.i("blb", "holter result:" + result);
                    if (result) {
                        holterStarted = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Dialog dlg = new NoticeDialog(EcgCollectingActivity.this);
                                ((NoticeDialog) dlg).setNoticeText("动态心电Holter已启动");
                                dlg.show();

                                finishHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dlg != null && dlg.isShowing())
                                            dlg.cancel();
                                        if (!EcgCollectingActivity.this.isDestroyed()) {
                                            finish();
                                        }
                                    }
                                }, 1000);
                            }
                        });
                    } else {
                        holterStarted = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Dialog dlg = new NoticeDialog(EcgCollectingActivity.this);
                                ((NoticeDialog) dlg).setNoticeText("动态心电Holter启动失败");
                                dlg.show();

                                finishHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dlg != null && dlg.isShowing())
                                            dlg.cancel();
                                        if (!EcgCollectingActivity.this.isDestroyed())
                                            finish();
                                    }
                                }, 1000);
                            }
                        });
                    }
                }

                @Override
                public void onFileSaved(boolean saved, final String fileName, final String absPath, final int sourceType) {
                    String msg = "file not exist:";
                    if (saved) {
                        // Run here, not posted, so the record below gets this file's location.
                        new Runnable() {
                            @Override
                            public void run() {
                                LocationHelper helper = new LocationHelper();
                                String infomation = helper.getLocationString(EcgCollectingActivity.this);
                                // LocationHelper's string is split on commas. The first part
                                // becomes the device id and the second the device name.
                                String info[] = infomation.split(",");
                                if (info != null && info.length != 0) {
                                    deviceId = info[0];
                                    deviceName = info[1];
                                } else {
                                    deviceName = "";
                                    deviceId = "";
                                }
                            }
                        }.run();

                        String macAddress = "";
                        String systemVersion = "";
                        // Recorder address and firmware version come from the shared signal
                        // processor only in collect mode. Otherwise both stay empty strings.
                        if (ECGGlobalSettings.getCollectMode()) {
                            macAddress = BluetoothConfig.signalProcessor.getConnectedAddress();
                            systemVersion = "" + BluetoothConfig.signalProcessor.getDeviceVersion();
                        }

                        final ECGData data = new ECGData(
                                fileName,
                                absPath,
                                System.currentTimeMillis(),
                                macAddress,
                                systemVersion,
                                "" + Build.BRAND,
                                "" + Build.MODEL,
                                "1.4.7",
                                getPackageName(),
                                "" + Build.VERSION.SDK_INT,
                                deviceName,
                                deviceId,
                                "" + getVersionCode(EcgCollectingActivity.this),
                                "" + sourceType
                        );

                        if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                            //观察者模式
                            Intent intent = new Intent(EcgCollectingActivity.this, EcgPlaybackActivity.class);
                            intent.putExtra("ecg_source_obj", data);
                            startActivity(intent);

                        } else if ("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                            //正常采集模式
                            ecgDataList.add(data);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The placeholder here ends in 秒 rather than S. The span from
                                    // 7 to 11 still covers the space, the two dashes and the next
                                    // space.
                                    SpannableString nt = new SpannableString("正在采集，还剩 -- 秒结束");
                                    nt.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    nt.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    ecgCollectingNotice.setText(nt);

                                    if (sourceType == 0) {
                                        collectState = 0;
                                        //读图采集
                                        showDigestMode();

                                    } else if (sourceType == 1) {
                                        //异常采集
                                        collectState = 3;
                                        showAbnormalState();
                                    }
                                    Log.i("blb", "file source type:" + collectState + ", " + sourceType);
                                    // The mode icon was disabled when the save began. It is
                                    // enabled again once the file arrives.
                                    switchHolterRestingIcon.setEnabled(true);
                                }
                            });

                        }
                        msg = "file name:" + fileName + ", absPath:" + absPath + ", obsermode:" + ECGGlobalSettings.getObserverMode() + ", file source type:" + collectState + ", " + sourceType;
                    }
                    Log.i("blb", msg);
                }

                @Override
                public void onSegmentProgress(int progress) {
                    collectProgress = progress;
                    if (progress >= 5) {
                        digestPicture.setEnabled(true);
                        if (!connectionReady) {
                            switchHolterRestingIcon.setEnabled(true);
                            connectionReady = !connectionReady;
                        }
                        if (countTimerText.getVisibility() == View.VISIBLE &&
                                (collectState == 6 || collectState == 8)) {
                            showFactoryMode(formatDuration(progress - collectStartTime));
                            // 计时满300 S后自动结束
                            if (progress - collectStartTime > 300 * 32) {
                                digestPicture.performClick();
                            }
                        }
                    }
                }

                @Override
                public void onSampleCount(int count) {
                    heartRateText.setText(count + "bpm");
                }

                @Override
                public void onDeviceStatus(int status) {
                    if (status == 1) {
                        retryDialog.show();
                    }
                }

                @Override
                public void onDeviceConnected() {
                    connectedMac = queryDeviceAddress();
                    Drawable drawable;
                    String txt;
                    drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyalianjizho);
                    txt = "已连接";
                    bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    bluetoothStatusText.setText(txt);

                    //发连通广播
                    sendBroadcast(new Intent("ecg.knx.remote.connected.macAddress").
                            putExtra("ecg_connected_mac", connectedMac).
                            putExtra("ecg_send_broadcast_time", "" + System.currentTimeMillis())
                    );

                    collectProgress = 0;
                    showDigestMode();
                }

                @Override
                public void onDeviceDisconnected() {
                    Drawable drawable;
                    String txt;
                    drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyaguanb);
                    txt = "已断开";
                    bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    bluetoothStatusText.setText(txt);

                    String str = "---";
                    leadFallStatusText.setText(str);
                    leadFallStatusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    powerStatusText.setText(str);
                    powerStatusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (holterStarted) {
                        //动态心电已启动
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Dialog dlg = new NoticeDialog(EcgCollectingActivity.this);
                                ((NoticeDialog) dlg).setNoticeText("动态心电Holter已启动");
                                dlg.show();

                                finishHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dlg != null && dlg.isShowing())
                                            dlg.cancel();
                                        if (!EcgCollectingActivity.this.isDestroyed()) {
                                            finish();
                                        }
                                    }
                                }, 1000);
                            }
                        });
                    } else {
                        deviceDisconnectedDialog.show();
                    }
                }

                @Override
                public void onBluetoothTurningOff() {
                    Drawable drawable;
                    String txt;
                    drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyaguanb);
                    txt = "蓝牙关闭";
                    bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    bluetoothStatusText.setText(txt);
                }

                @Override
                public void onBluetoothOff() {

                }

                @Override
                public void onBluetoothTurningOn() {
                    Drawable drawable;
                    String txt;
                    drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
                    txt = "蓝牙打开";
                    bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    bluetoothStatusText.setText(txt);
                }

                @Override
                public void onBluetoothOn() {

                }

                @Override
                public void onCollectionFinished() {
                    enterObserverMode();
                }
            };
        }

        ecgCollector.setHolterEvents(deviceMacList);
    }

    /**
     * Chooses what follows a finished collection. With startResult 1 and allowEcgData "1", it
     * returns to resting state 0 and leaves the global mode alone. In every other case it writes
     * observer mode "1" globally and shows normal factory state 5. That includes starts after a
     * failed or observer-mode server check. When startResult is 1 but data is not allowed, the
     * scanning icon is set first.
     */
    public void enterObserverMode() {
        Log.v("ConnectedSucRefreshView", "mCollectPicFlag--->" + collectState);

        if (1 == startResult) {
            if ("1".equalsIgnoreCase(allowEcgData)) {
                collectState = 0;
                showDigestMode();
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
                bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                Log.i("blb", "start normal");
                return;
            }
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
            bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        ECGGlobalSettings.setObserverMode("1");
        collectState = 5;
        showFactoryNormalState();
    }

    /**
     * Created on the main thread, so messages posted from the OkHttp thread are handled there. 301
     * stores arg1 in startResult and starts collection, and 302 shows the device error dialog. The
     * JSON in obj is read but not used.
     */
    private Handler startResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 301) {
                String jsonString = (String) msg.obj;
                startResult = msg.arg1;
                onStartResult(startResult);
                Log.i("blb", "receive message");
            } else if (msg.what == 302) {
                showDeviceErrorDialog();
            }
        }
    };

    /**
     * Does nothing once progress is above 0. Otherwise it closes the loading dialog before showing
     * the error dialog, whose button finishes the activity.
     */
    private void showDeviceErrorDialog() {
        if (collectProgress > 0)
            return;

        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.cancel();
        deviceErrorDialog.show();
    }

    /**
     * Only message 123 is handled here, and it finishes the activity. The delayed Runnables posted
     * elsewhere also run on this handler.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 123) {
                EcgCollectingActivity.this.finish();
            }
        }
    };


    /**
     * Result carrier. The server request fills ret_code and err_msg, and finishCollect adds the
     * saved file list. setResult passes it back only on the paths that do not upload.
     */
    private Intent resultIntent = new Intent();

    /**
     * Back is ignored in states 1, 4, 6 and 8, where a save or timer is running. Otherwise the
     * superclass handles back, the controller is stopped and dropped, and message 123 finishes
     * again after 300 ms.
     */
    @Override
    public void onBackPressed() {
        Log.i("blb","-----back pressed");
        //动态心电Holter、正在采集
        if (collectState == 1 || collectState == 4||collectState==6||collectState==8) {

        } else {
            super.onBackPressed();

            if (ecgCollector != null) {
                ecgCollector.stopCollect();
                ecgCollector = null;
            }
            finishHandler.sendEmptyMessageDelayed(123, 300);
        }
    }

    /**
     * Shows only the bottom message bar with the given text, plus the start icon. It is used once,
     * for the connecting message at the end of bindViews.
     */
    private void showConnectingState(String txt){
        digestPicture.setBackgroundResource(R.mipmap.icon_caiji_star);
        collectDataVg.setVisibility(View.GONE);
        ecgCollectingVg.setVisibility(View.GONE);
        ecgHolterVg.setVisibility(View.GONE);
        catchExceptionVg.setVisibility(View.GONE);
        bottomNotifyMsgVg.setVisibility(View.VISIBLE);
        bottomNotifyMsg.setText(txt);
        factoryModeVg.setVisibility(View.GONE);
    }

    /**
     * Looks up every view, sets the first label texts, wires the listeners and builds all dialogs.
     * It then shows the connecting message and disables the centre button and mode icon until
     * onSegmentProgress enables them. It must run before initCollector, whose callbacks use these
     * fields. The Bluetooth receiver is registered last. Some ids are resolved by name through
     * getIdentifier and others through R.id.
     */
    private void bindViews() {
        heartRateText = findViewById(getResources().getIdentifier(
                "heartRate", "id", getPackageName()));
        bluetoothStatusText = findViewById(getResources().getIdentifier(
                "bluetoothStatus", "id", getPackageName()));
        leadFallStatusText = findViewById(getResources().getIdentifier(
                "leadFallStatus", "id", getPackageName()));
        powerStatusText = findViewById(getResources().getIdentifier(
                "powerStatus", "id", getPackageName()));
        digestPicture = findViewById(getResources().getIdentifier(
                "wr_digestPicture", "id", getPackageName()));

        exitButton = findViewById(getResources().getIdentifier(
                "wr_exit", "id", getPackageName()));
        stopCatchExceptionText = findViewById(getResources().getIdentifier(
                "wr_stopCatchException", "id", getPackageName()));
        exceptionFileCountText = findViewById(getResources().getIdentifier(
                "wr_exceptionFileCount", "id", getPackageName()));
        monitorTimeText = findViewById(getResources().getIdentifier(
                "wr_monitor_time", "id", getPackageName()));
        automaticRemainingTime = findViewById(getResources().getIdentifier(
                "wr_automaticRemainingTime", "id", getPackageName()));
        binFileCountText = findViewById(getResources().getIdentifier(
                "wr_bin_file_count", "id", getPackageName()));
        switchDigestModeText = findViewById(getResources().getIdentifier(
                "wr_switchDigestMode", "id", getPackageName()));
        switchDigestModeVg = findViewById(getResources().getIdentifier(
                "wr_switchDigestModeVG", "id", getPackageName()));
        automaticModeVg = findViewById(getResources().getIdentifier(
                "wr_automaticMode", "id", getPackageName()));
        catchExceptionModeVg = findViewById(getResources().getIdentifier(
                "wr_catchExceptionMode", "id", getPackageName()));
        bottomSwitchModeVg = findViewById(getResources().getIdentifier(
                "wr_bottomSwitchModeVG", "id", getPackageName()));
        bottomNotifyMsgVg = findViewById(getResources().getIdentifier(
                "wr_bottomNotifyMsgVG", "id", getPackageName()));
        bottomNotifyMsg = findViewById(getResources().getIdentifier(
                "wr_bottomNotifyMsg", "id", getPackageName()));
        switchHolterRestingIcon = findViewById(getResources().getIdentifier(
                "wr_switchHolter_Resting", "id", getPackageName()));
        restingModeText = findViewById(getResources().getIdentifier(
                "wr_restingMode", "id", getPackageName()));
        holterModeText = findViewById(getResources().getIdentifier(
                "wr_holterMode", "id", getPackageName()));
        switchHolterRestingVg = findViewById(getResources().getIdentifier(
                "wr_switchHolter_RestingVG", "id", getPackageName()));

        collectDataVg = findViewById(R.id.wr_collectDataVG);
        ecgCollectingVg = findViewById(R.id.wr_ecgCollectingVg);
        ecgHolterVg = findViewById(R.id.wr_ecgHolterVG);
        collectDataNoticeVg = findViewById(R.id.wr_collect_data_notice_vg);
        collectEcgAction = findViewById(R.id.wr_collect_ecg_action);
        ecgBinFileCount = findViewById(R.id.wr_ecg_bin_file_count);
        // The span runs from 1 to length minus 1, which for "(0)" covers only the 0.
        SpannableString briefStr = new SpannableString("(0)");
        briefStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 1, briefStr.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ecgBinFileCount.setText(briefStr);
        ecgCollectingNotice = findViewById(R.id.wr_ecg_collecting_notice);
        SpannableString nt = new SpannableString("正在采集，还剩 -- S结束");
        nt.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        nt.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ecgCollectingNotice.setText(nt);
        catchExceptionVg = findViewById(R.id.wr_catch_exception_vg);
        exceptionVg = findViewById(R.id.wr_exception_vg);
        collectExceptionText = findViewById(R.id.collect_exception_tv);
        ecgBinExceptionFileCount = findViewById(R.id.wr_ecg_bin_exception_file_count);
        collectEcgExceptionAction = findViewById(R.id.wr_collect_ecg_exception_action);
        monitorModeText = findViewById(R.id.wr_monitor_mode);
        collectDataNoticeText = findViewById(R.id.collect_data_notice_tv);


        factoryModeVg = findViewById(R.id.wr_factory_mode_vg);
        countTimerText = findViewById(R.id.count_timer_ecg_text);
        factoryModeNotice = findViewById(R.id.factory_mode_notice);
        factoryTimerPreCollect = findViewById(R.id.factory_timer_pre_collect);

        collectEcgAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCollect();
            }
        });

        collectEcgExceptionAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCollect();
            }
        });

        //等待加载窗口
        LayoutInflater inflater = LayoutInflater.from(this);
        View loadingLayout = inflater.inflate(
                getResources().getIdentifier(
                        "wr_loading_layout", "layout", getPackageName()), null);
        // Swallows the back key so this loading dialog cannot be closed that way. The next lines
        // also ignore touches outside it.
        loadingDialog = new Dialog(this,
                getResources().getIdentifier("wr_common_dialog", "style", getPackageName())) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("blb", "-----key event back");
                    return true;
                } else
                    return super.onKeyDown(keyCode, event);
            }
        };
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(loadingLayout);
        Window loadingDlgWindow = loadingDialog.getWindow();
        loadingDlgWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams loadingDlgLayoutParams =
                loadingDlgWindow.getAttributes();
        loadingDlgLayoutParams.gravity = Gravity.CENTER;
        loadingDlgWindow.setAttributes(loadingDlgLayoutParams);

        //未能连接设备
        retryDialog = new SelfDialogs(this, true);
        retryDialog.setOptions(false, null, false, null, true, getString(R.string.wr_can_not_search_device_content));
        retryDialog.setMessage("未能连接上心电采集仪");
        // Retry restarts the search on the existing controller. Exit finishes without returning
        // any files.
        retryDialog.setCommitButton("再试试看", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                ecgCollector.startSearch();
                retryDialog.cancel();
            }
        });
        retryDialog.setCancelButton("退出采集", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                retryDialog.dismiss();
                finish();
            }
        });

        noticeDialog = new SelfDialogs(this, false);
        noticeDialog.setOptions(false, null, false, null, false, null);

        // Acknowledging a disconnect, or the closed-Bluetooth notice below, finishes the activity.
        // Neither dialog sets a result or passes files on.
        deviceDisconnectedDialog = new SelfDialogs(this, false);
        deviceDisconnectedDialog.setOptions(false, null, false, null, false, null);
        deviceDisconnectedDialog.setMessage("心电设备已经断开");
        deviceDisconnectedDialog.setCommitButton("我知道了", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                deviceDisconnectedDialog.dismiss();
                finish();
            }
        });

        bluetoothClosedDialog = new SelfDialogs(this, false);
        bluetoothClosedDialog.setOptions(false, null, false, null, false, null);
        bluetoothClosedDialog.setMessage("蓝牙已经关闭");
        bluetoothClosedDialog.setCommitButton("我知道了", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                bluetoothClosedDialog.dismiss();
                finish();
            }
        });

        // The top exit button works only outside the running states 1, 4, 6 and 8. It then goes
        // through finishCollect, so saved files are returned or uploaded.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(collectState == 1 || collectState == 4 || collectState == 6 || collectState == 8))
                    finishCollect();
            }
        });

        // Centre button. Each state either starts an action and moves to its running state, or
        // stops it and moves back. Starting from 0, 3, 5 or 7 reaches the last line, which
        // disables the mode icon while running. The stop branches and state 2 return early and
        // leave the icon enabled. In state 2 the button opens the Holter flow instead of saving.
        digestPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchHolterRestingVg.getVisibility() == View.VISIBLE) {
                    switchHolterRestingVg.setVisibility(View.GONE);
                }

                if (collectState == 0) {
                    showCollectingState();
                    SpannableString nt = new SpannableString("正在采集，还剩 -- S结束");
                    nt.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    nt.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNotice.setText(nt);
                    // Resting capture calls scheduleSave with 15. The file arrives later in
                    // onFileSaved, which moves the state back to 0.
                    ecgCollector.scheduleSave("" + System.currentTimeMillis(), 15);
                    collectState = 1;
                } else if (1 == collectState) {
                    showDigestMode();

                    SpannableString nt = new SpannableString("正在采集，还剩 -- S结束");
                    nt.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    nt.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNotice.setText(nt);
                    // A second tap during capture cancels it through resetState and returns to the
                    // resting state at once.
                    ecgCollector.resetState();
                    collectState = 0;
                    switchHolterRestingIcon.setEnabled(true);
                    return;
                } else if (2 == collectState) {
                    //设备支持动态Holter时，电量不为满电先提示更换电池
                    if (CollectController.checkVersion(BluetoothConfig.versionMessage)) {
                        if (batteryLevel != 4) {
                            lowBatteryDialog.show();
                        } else {
                            holterUserInfoDialog.show();
                        }
                    } else {
                        unsupportedDialog.show();
                    }
                    return;
                } else if (3 == collectState) {
                    //异常采集
                    showCollectingState();
                    SpannableString nt = new SpannableString("正在采集，还剩 -- S结束");
                    nt.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    nt.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNotice.setText(nt);
                    // Abnormal capture uses startSave rather than scheduleSave, also with 15.
                    // onFileSaved with source type 1 returns the state to 3.
                    ecgCollector.startSave("" + System.currentTimeMillis(), 15);
                    collectState = 4;
                } else if (4 == collectState) {
                    showAbnormalState();
                    SpannableString nt = new SpannableString("正在采集，还剩 -- S结束");
                    nt.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    nt.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNotice.setText(nt);
                    ecgCollector.resetState();
                    collectState = 3;
                    switchHolterRestingIcon.setEnabled(true);
                    return;
                } else if (5 == collectState) {
                    // Open-ended session. beginSaveSession returns the progress value that
                    // onSegmentProgress subtracts to get elapsed time, so the timer starts at
                    // zero.
                    collectStartTime = ecgCollector.beginSaveSession("" + System.currentTimeMillis());

                    showFactoryMode("00:00:00");
                    collectState = 6;

                } else if (6 == collectState) {
                    // saveAll ends the session, and showFactoryNormalState hides the timer and
                    // resets it. The same path runs automatically after 9600 progress units.
                    ecgCollector.saveAll();

                    showFactoryNormalState();
                    collectState = 5;
                    switchHolterRestingIcon.setEnabled(true);
                    return;

                } else if (7 == collectState) {
                    // Monitor mode repeats states 5 and 6 as 7 and 8. It differs only in the panel
                    // shown after saving.
                    collectStartTime = ecgCollector.beginSaveSession("" + System.currentTimeMillis());

                    showFactoryMode("00:00:00");
                    collectState = 8;
                } else if (8 == collectState) {
                    ecgCollector.saveAll();

                    showFactoryMonitorState();
                    collectState = 7;
                    switchHolterRestingIcon.setEnabled(true);
                    return;
                } else {
                    return;
                }
                switchHolterRestingIcon.setEnabled(false);
            }

        });

        // Commit sets browserMode and shows a preview bar. It hides the collection panels and the
        // centre button, then starts the search. Cancel finishes the activity.
        exitCollectDialog = new TitleContentYesNoDialog(this, R.style.Wr_MyDialog);
        exitCollectDialog.setContent(getString(R.string.wr_connect_internet_failed_content));
        exitCollectDialog.setTitleText(getString(R.string.wr_can_not_connect_internet_title));
        exitCollectDialog.setCommitButton(getString(R.string.wr_browser_mode), new TitleContentYesNoDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                browserMode = true;
                bottomNotifyMsg.setText("预览模式");
                bottomNotifyMsgVg.setVisibility(View.VISIBLE);
                collectDataVg.setVisibility(View.GONE);
                ecgCollectingVg.setVisibility(View.GONE);
                ecgHolterVg.setVisibility(View.GONE);
                exitCollectDialog.cancel();
                ecgCollector.startSearch();
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
                bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                digestPicture.setVisibility(View.GONE);
            }
        });
        exitCollectDialog.setCancelButton(getString(R.string.wr_exit_collect), new TitleContentYesNoDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                exitCollectDialog.cancel();
                finish();
            }
        });

        // Yes only dismisses this dialog, and the no button's handler is empty.
        collectFinishDialog = new SelfDialogs(this, true);
        collectFinishDialog.setMessage("采集完成");
        yesButtonText = getString(R.string.wr_normal_dialog_finish_yes_bt);
        noButtonText = getString(R.string.wr_normal_dialog_finish_no_bt);
        collectFinishDialog.setOptions(false, null, false, null, true, getString(R.string.wr_collect_finish_message));
        collectFinishDialog.setCommitButton(yesButtonText, new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                collectFinishDialog.dismiss();
            }
        });
        collectFinishDialog.setCancelButton(noButtonText, new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
            }
        });

        // 显示或隐藏模式切换菜单，并高亮当前模式
        switchHolterRestingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchHolterRestingVg.getVisibility() == View.VISIBLE) {
                    switchHolterRestingVg.setVisibility(View.GONE);
                } else if (switchHolterRestingVg.getVisibility() == View.GONE) {
                    switchHolterRestingVg.setVisibility(View.VISIBLE);
                    // Green marks the current family: 0 and 5 resting, 2 Holter, and 3 and 7
                    // monitoring. Running states 1, 4, 6 and 8 leave the colours unchanged.
                    if (collectState == 0 || collectState == 5) {
                        restingModeText.setTextColor(Color.parseColor("#79D47F"));
                        monitorModeText.setTextColor(Color.parseColor("#595959"));
                        holterModeText.setTextColor(Color.parseColor("#595959"));
                    } else if (collectState == 2) {
                        restingModeText.setTextColor(Color.parseColor("#595959"));
                        monitorModeText.setTextColor(Color.parseColor("#595959"));
                        holterModeText.setTextColor(Color.parseColor("#79D47F"));
                    } else if (collectState == 3 || collectState == 7) {
                        restingModeText.setTextColor(Color.parseColor("#595959"));
                        monitorModeText.setTextColor(Color.parseColor("#79D47F"));
                        holterModeText.setTextColor(Color.parseColor("#595959"));
                    }
                    if ("1".equals(ECGGlobalSettings.getObserverMode())) {
                        monitorModeText.setVisibility(View.GONE);
                    } else {
                        monitorModeText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Picking resting mode goes to state 5 in observer mode "1" or state 0 in mode "0". Any
        // other setting leaves the state unchanged. It acts only while the menu is visible.
        restingModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchHolterRestingVg.getVisibility() == View.VISIBLE) {
                    switchHolterRestingVg.setVisibility(View.GONE);
                    if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectState = 5;
                        showFactoryNormalState();
                    } else if ("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectState = 0;
                        showDigestMode();
                    }
                }
            }
        });

        // Holter mode only switches the panel and sets state 2. The version and battery checks
        // wait until the centre button is tapped.
        holterModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("blb", "----version msg:" + CollectController.checkVersion(BluetoothConfig.versionMessage));
                if (switchHolterRestingVg.getVisibility() == View.VISIBLE) {
                    switchHolterRestingVg.setVisibility(View.GONE);
                    collectState = 2;
                    showHolterState();
                }
            }
        });

        // Monitoring maps to state 7 in observer mode "1" and to abnormal state 3 in mode "0".
        monitorModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchHolterRestingVg.getVisibility() == View.VISIBLE) {
                    switchHolterRestingVg.setVisibility(View.GONE);
                    if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectState = 7;
                        showFactoryMonitorState();
                    } else if ("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectState = 3;
                        showAbnormalState();
                    }
                }
            }
        });

        unsupportedDialog = new SelfDialogs(this, false);
        unsupportedDialog.setMessage("设备不支持采集动态心电");
        unsupportedDialog.setOptions(false, null, false, null, true,
                "请更换设备，或联系客服 400-000-0000 购买新的设备。");
        unsupportedDialog.setCommitButton("我知道了", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                unsupportedDialog.cancel();
            }
        });

        startHolterDialog = new SelfDialogs(this, false);
        startHolterDialog.setMessage("采集动态心电");
        startHolterDialog.setOptions(false, null, false, null, false, null);
        // Builds the recorder's patient record from holterUserInfo. A birthday with three
        // dash-separated parts stores the year as its offset from 1900 and the month and day as
        // parsed bytes. The default empty birthday splits into one part, so the birth fields stay
        // unset. The current year is stored as its offset from 1980, and Calendar's 0-based month
        // is shifted to 1-based.
        startHolterDialog.setCommitButton("开始采集", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                startHolterDialog.cancel();
                PersonInfoFor24Hours infoObj = new PersonInfoFor24Hours();
                infoObj.setName(holterUserInfo.getUserName());
                infoObj.setSex((byte) (holterUserInfo.getSex().equalsIgnoreCase("1") ? 1 : 0));
                String[] birthday = holterUserInfo.getBirthday().split("-");
                if (birthday != null && birthday.length >= 3) {
                    infoObj.setBirthYear((byte) (Integer.valueOf(birthday[0]).intValue() - 1900));
                    infoObj.setBirthMonth(Byte.valueOf(birthday[1]));
                    infoObj.setBirthDay(Byte.valueOf(birthday[2]));
                }
                Calendar cal = Calendar.getInstance();
                infoObj.setYear((byte) (cal.get(Calendar.YEAR) - 1980));
                infoObj.setMonth((byte) (cal.get(Calendar.MONTH) + 1));
                infoObj.setDay((byte) cal.get(Calendar.DAY_OF_MONTH));
                infoObj.setHour((byte) cal.get(Calendar.HOUR_OF_DAY));
                infoObj.setMinute((byte) cal.get(Calendar.MINUTE));
                infoObj.setSecond((byte) cal.get(Calendar.SECOND));
                ecgCollector.startHolter(infoObj);
                Log.i("blb", "generate result info:" + buildPersonInfoPacket(infoObj));
            }
        });

        // Notice layout loaded by name. Its confirm button leads on to the Holter start dialog and
        // fills in the dialog's user line.
        holterNoticeDialog = new Dialog(this, getResources().getIdentifier("wr_common_dialog", "style", getPackageName()));
        holterNoticeDialog.setContentView(getResources().getIdentifier("wr_holter_notice", "layout", getPackageName()));
        TextView noticeTitle = (TextView) holterNoticeDialog.findViewById(getResources()
                .getIdentifier("wr_message_title", "id", getPackageName()));
        TextView noticeContent = (TextView) holterNoticeDialog.findViewById(getResources()
                .getIdentifier("wr_notice_center_content", "id", getPackageName()));
        Button confirmButton = (Button) holterNoticeDialog.findViewById(getResources()
                .getIdentifier("wr_btn_confirm", "id", getPackageName()));
        noticeTitle.setText("动态心电记录仪使用注意事项");
        noticeContent.setText(getResources().getString(R.string.wr_holter_notice_detail));
        confirmButton.setText("我知道了");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holterNoticeDialog.cancel();
                startHolterDialog.show();
                updateSelectedUserInfo();
            }
        });

        // The commit button, labelled cancel start, only closes. The cancel button continues to
        // the user info dialog.
        lowBatteryDialog = new TitleContentYesNoDialog(this, R.style.Wr_MyDialog);
        lowBatteryDialog.setTextColor("#7AD07F");
        lowBatteryDialog.setTitleText("电池电量不足");
        lowBatteryDialog.setContent("请更换为全新的7号干性电池，推荐品牌：南孚，超霸，松下，金霸王等。如不更换，可能导致无法采集足够24小时的心电数据。");
        lowBatteryDialog.setCommitButton("取消启动", new TitleContentYesNoDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                lowBatteryDialog.cancel();
            }
        });
        lowBatteryDialog.setCancelButton("继续启动", new TitleContentYesNoDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                lowBatteryDialog.cancel();
                holterUserInfoDialog.show();
            }
        });

        holterUserInfoDialog = new HolterUserInfoDialog(this, R.style.Wr_MyDialog);
        holterUserInfoDialog.setLeftListener(new HolterUserInfoDialog.LeftTvEvent() {
            @Override
            public void leftTvEvent() {
                holterUserInfoDialog.cancel();
            }
        });
        // Builds the patient record from the dialog's name, sex and age. Only an age is known, so
        // the birth date is the first day of the first month of the current year minus age, stored
        // as an offset from 1900. age must parse as an integer. holterStarted is set here, before
        // onHolterResult reports the recorder's answer.
        holterUserInfoDialog.setRightListener(new HolterUserInfoDialog.RightTvEvent() {
            @Override
            public void rightTvEvent(String userName, String sex, String age) {
                holterUserInfoDialog.cancel();
                PersonInfoFor24Hours infoObj = new PersonInfoFor24Hours();
                infoObj.setName(userName);
                infoObj.setSex((byte) (sex.equalsIgnoreCase("1") ? 1 : 0));
                Calendar cal = Calendar.getInstance();
                infoObj.setYear((byte) (cal.get(Calendar.YEAR) - 1980));
                infoObj.setMonth((byte) (cal.get(Calendar.MONTH) + 1));
                infoObj.setDay((byte) cal.get(Calendar.DAY_OF_MONTH));
                infoObj.setHour((byte) cal.get(Calendar.HOUR_OF_DAY));
                infoObj.setMinute((byte) cal.get(Calendar.MINUTE));
                infoObj.setSecond((byte) cal.get(Calendar.SECOND));
                infoObj.setBirthYear((byte) (cal.get(Calendar.YEAR) - Integer.parseInt(age) - 1900));
                infoObj.setBirthMonth((byte) 1);
                infoObj.setBirthDay((byte) 1);
                ecgCollector.startHolter(infoObj);
                holterStarted = true;
                Log.i("blb", "holter name sex, age:" + userName + ", " + sex + ", " + age);
            }
        });

        // Continue shows the Holter notice, then widens its window to full width with 10-pixel
        // side padding. The window attributes are changed after show.
        lowPowerDialog = new SelfDialogs(this, true);
        lowPowerDialog.setMessage("电池电量不足");
        lowPowerDialog.setOptions(false, null, false, null, true, getResources().getString(R.string.wr_power_not_enough));
        lowPowerDialog.setCommitButton("取消启动", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                lowPowerDialog.cancel();
            }
        });
        lowPowerDialog.setCancelButton("继续启动", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                lowPowerDialog.cancel();
                holterNoticeDialog.show();
                Window noticeWindow = holterNoticeDialog.getWindow();
                noticeWindow.getDecorView().setPadding(10, 0, 10, 0);
                WindowManager.LayoutParams noticeLayoutParams = noticeWindow.getAttributes();
                noticeLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                noticeWindow.setAttributes(noticeLayoutParams);
            }
        });

        // The screen starts in the connecting state with both controls disabled. onSegmentProgress
        // enables them at progress 5.
        showConnectingState("设备连接中...");
        switchHolterRestingIcon.setEnabled(false);
        digestPicture.setEnabled(false);

        // Shown through showDeviceErrorDialog when message 302 arrives. Its button finishes the
        // activity.
        deviceErrorDialog = new SelfDialogs(this, false);
        deviceErrorDialog.setOptions(false, null, false, null, false, null);
        deviceErrorDialog.setMessage("心电设备异常，请重新连接！");
        deviceErrorDialog.setCommitButton("我知道了", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                deviceErrorDialog.dismiss();
                finish();
            }
        });

        // Registered last, once every dialog the receiver may show exists. onDestroy unregisters
        // it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, filter);
    }

    /**
     * Ends the session and hands on the saved files. The controller is stopped and dropped, and
     * the list is copied into a new ArrayList for the intent and then cleared, so the logged
     * source size is always 0. Without user info, or with user info but no files, result code 126
     * is set and the activity finishes after 200 ms. With user info and files, EcgUploadActivity
     * receives both, and this activity finishes after 100 ms without calling setResult.
     */
    private void finishCollect() {
        if (ecgCollector != null) {
            ecgCollector.stopCollect();
            ecgCollector = null;
        }

        final ArrayList<ECGData> resultList = new ArrayList<ECGData>();
        for (int i = 0; i < ecgDataList.size(); i++) {
            resultList.add(ecgDataList.get(i));
        }

        resultIntent.putParcelableArrayListExtra("ecg_finish_data_list", resultList);
        ecgDataList.clear();

        Log.i("blb", "result array size:" + resultList.size() + ", source size:" + ecgDataList.size());

        SpannableString ss = new SpannableString("(0)");
        // Span 1 to 2 covers the 0 in "(0)".
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ecgBinFileCount.setText(ss);

        if (ecgUserInfo == null) {
            //没有用户信息，无需上传服务器
            setResult(126, resultIntent);

            finishHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);

        } else {
            //有用户信息
            if (resultList.size() == 0) {
                //无需上传至服务器
                setResult(126, resultIntent);

                finishHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            } else {
                //有用户信息且有数据，则上传
                Intent intent = new Intent(EcgCollectingActivity.this,
                        EcgUploadActivity.class);
                intent.putExtra("ecg_user_info", ecgUserInfo);
                intent.putParcelableArrayListExtra("ecg_finish_data_list", resultList);
                startActivity(intent);

                finishHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
            }
        }
    }

    /**
     * Shows the resting panel. The count and finish button appear only when at least one saved
     * file has type "0". For example, types "0", "1", "0" show ( 2 ), and the span from 1 to
     * length minus 1 covers " 2 ". No saved files, or only type-1 files, show the empty notice
     * instead.
     */
    private void showDigestMode() {
        digestPicture.setBackgroundResource(R.mipmap.icon_caiji_star);
        collectDataVg.setVisibility(View.VISIBLE);
        ecgCollectingVg.setVisibility(View.GONE);
        ecgHolterVg.setVisibility(View.GONE);
        catchExceptionVg.setVisibility(View.GONE);
        bottomNotifyMsgVg.setVisibility(View.GONE);
        factoryModeVg.setVisibility(View.GONE);

        if (ecgDataList.size() == 0) {
            //未采集到数据
            collectDataNoticeText.setVisibility(View.VISIBLE);
            collectDataNoticeVg.setVisibility(View.GONE);
            collectEcgAction.setVisibility(View.GONE);
        } else {
            //统计正常数据
            int normalCount = 0;
            for (int i = 0; i < ecgDataList.size(); i++) {
                if (ecgDataList.get(i).getEcgFileType().equalsIgnoreCase("0"))
                    ++normalCount;
            }
            if (normalCount == 0) {
                //未采集到数据
                collectDataNoticeText.setVisibility(View.VISIBLE);
                collectDataNoticeVg.setVisibility(View.GONE);
                collectEcgAction.setVisibility(View.GONE);
            } else {
                collectDataNoticeText.setVisibility(View.GONE);
                collectDataNoticeVg.setVisibility(View.VISIBLE);
                collectEcgAction.setVisibility(View.VISIBLE);

                SpannableString ss = new SpannableString("( " + normalCount + " )");
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFB700")), 1, ss.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(1.25f), 1, ss.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ecgBinFileCount.setText(ss);
            }
        }
    }

    private void showCollectingState() {
        digestPicture.setBackgroundResource(R.mipmap.icon_caiji_unstar);
        collectDataVg.setVisibility(View.GONE);
        ecgCollectingVg.setVisibility(View.VISIBLE);
        ecgHolterVg.setVisibility(View.GONE);
        catchExceptionVg.setVisibility(View.GONE);
        bottomNotifyMsgVg.setVisibility(View.GONE);
        factoryModeVg.setVisibility(View.GONE);
        if (switchHolterRestingVg.getVisibility() == View.VISIBLE) {
            switchHolterRestingVg.setVisibility(View.GONE);
        }
    }

    /**
     * Same layout logic as showDigestMode, but for the abnormal panel. It counts files of type "1"
     * and shows that count in ecgBinExceptionFileCount.
     */
    private void showAbnormalState() {

        digestPicture.setBackgroundResource(R.mipmap.icon_caiji_abnormal);
        collectDataVg.setVisibility(View.GONE);
        ecgCollectingVg.setVisibility(View.GONE);
        ecgHolterVg.setVisibility(View.GONE);
        catchExceptionVg.setVisibility(View.VISIBLE);
        bottomNotifyMsgVg.setVisibility(View.GONE);
        factoryModeVg.setVisibility(View.GONE);

        if (ecgDataList.size() == 0) {
            collectExceptionText.setVisibility(View.VISIBLE);
            exceptionVg.setVisibility(View.GONE);
            collectEcgExceptionAction.setVisibility(View.GONE);
        } else {

            //统计异常数据
            int normalCount = 0;
            for (int i = 0; i < ecgDataList.size(); i++) {
                if (ecgDataList.get(i).getEcgFileType().equalsIgnoreCase("1"))
                    ++normalCount;
            }
            if (normalCount == 0) {
                collectExceptionText.setVisibility(View.VISIBLE);
                exceptionVg.setVisibility(View.GONE);
                collectEcgExceptionAction.setVisibility(View.GONE);
            } else {
                collectExceptionText.setVisibility(View.GONE);
                exceptionVg.setVisibility(View.VISIBLE);
                collectEcgExceptionAction.setVisibility(View.VISIBLE);
                SpannableString ss = new SpannableString("( " + normalCount + " )");
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFB700")), 1, ss.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(1.25f), 1, ss.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ecgBinExceptionFileCount.setText(ss);
            }
        }
    }

    /**
     * Holter panel only; nothing is counted.
     */
    private void showHolterState() {
        digestPicture.setBackgroundResource(R.mipmap.icon_holter_star);
        collectDataVg.setVisibility(View.GONE);
        ecgCollectingVg.setVisibility(View.GONE);
        ecgHolterVg.setVisibility(View.VISIBLE);
        catchExceptionVg.setVisibility(View.GONE);
        bottomNotifyMsgVg.setVisibility(View.GONE);
        factoryModeVg.setVisibility(View.GONE);
    }

    /**
     * Factory panel at rest: normal-mode notice text, the timer reset to 00:00:00 and hidden, and
     * the start icon.
     */
    private void showFactoryNormalState() {
        collectDataVg.setVisibility(View.GONE);
        ecgCollectingVg.setVisibility(View.GONE);
        ecgHolterVg.setVisibility(View.GONE);
        catchExceptionVg.setVisibility(View.GONE);
        bottomNotifyMsgVg.setVisibility(View.GONE);
        factoryModeVg.setVisibility(View.VISIBLE);

        factoryTimerPreCollect.setVisibility(View.GONE);
        countTimerText.setText("00:00:00");
        countTimerText.setVisibility(View.GONE);
        factoryModeNotice.setVisibility(View.VISIBLE);
        factoryModeNotice.setText("普通模式");

        digestPicture.setBackgroundResource(R.mipmap.icon_caiji_star);
    }

    /**
     * Same as showFactoryNormalState but with the monitoring notice and the abnormal icon,
     * matching state 7.
     */
    private void showFactoryMonitorState() {
        collectDataVg.setVisibility(View.GONE);
        ecgCollectingVg.setVisibility(View.GONE);
        ecgHolterVg.setVisibility(View.GONE);
        catchExceptionVg.setVisibility(View.GONE);
        bottomNotifyMsgVg.setVisibility(View.GONE);
        factoryModeVg.setVisibility(View.VISIBLE);

        factoryModeNotice.setVisibility(View.VISIBLE);
        factoryModeNotice.setText("监测模式");
        factoryTimerPreCollect.setVisibility(View.GONE);
        countTimerText.setText("00:00:00");
        countTimerText.setVisibility(View.GONE);

        digestPicture.setBackgroundResource(R.mipmap.icon_caiji_abnormal);
    }

    /**
     * Running factory panel: stop icon, timer shown with txt, notice hidden. It is called with
     * 00:00:00 when a session begins and again on each progress update while timing.
     */
    private void showFactoryMode(String txt) {
        digestPicture.setBackgroundResource(R.mipmap.icon_caiji_factory_stop);
        collectDataVg.setVisibility(View.GONE);
        ecgCollectingVg.setVisibility(View.GONE);
        ecgHolterVg.setVisibility(View.GONE);
        catchExceptionVg.setVisibility(View.GONE);
        bottomNotifyMsgVg.setVisibility(View.GONE);
        factoryModeVg.setVisibility(View.VISIBLE);

        countTimerText.setText(txt);
        countTimerText.setVisibility(View.VISIBLE);
        factoryTimerPreCollect.setVisibility(View.VISIBLE);
        factoryModeNotice.setVisibility(View.GONE);
        factoryModeNotice.setText("普通模式");

        if (switchHolterRestingVg.getVisibility() == View.VISIBLE) {
            switchHolterRestingVg.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread. 309 and 310 show and cancel the loading dialog. 311 writes the
     * monitoring time only when refreshThread exists and its hash equals timerThreadHash, so
     * messages from a replaced timer thread are dropped.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            if (what == 309) {
                loadingDialog.show();
            } else if (what == 310) {
                loadingDialog.cancel();
            } else if (what == 311) {
                if (monitorTimeText == null || refreshThread == null)
                    return;
                if (timerThreadHash != refreshThread.hashCode())
                    return;
                String timeStr = (String) msg.obj;
                monitorTimeText.setText("监测时长：" + timeStr);
            }
        }
    };

    /**
     * Converts progress units to HH:MM:SS at 32 units per second, rounding down. For 4000 units:
     * 125 seconds, which is 2 minutes and 5 seconds, giving 00:02:05.
     */
    private String formatDuration(long timeSecond) {
        long timer = timeSecond / 32;
        long miuSecond = timer / 60;
        long second = timer % 60;
        long hourSecond = miuSecond / 60;
        long miuSecondOdd = miuSecond % 60;
        String hourStr = hourSecond < 10 ? "0" + hourSecond : hourSecond + "";
        String miuSecondStr = miuSecond < 10 ? "0" + miuSecondOdd : miuSecondOdd + "";
        String secondStr = second < 10 ? "0" + second : second + "";
        return hourStr + ":" + miuSecondStr + ":" + secondStr;
    }

    /**
     * Builds a 27-byte packet from the record and returns it as hex. Here it is used only in a log
     * line; startHolter receives the record itself. Byte 4 is the XOR of bytes 2 and 3. The name
     * fills bytes 5 to 14 in GBK, cut to 10 bytes or padded with zeros; four Chinese characters
     * take 8 bytes and leave bytes 13 and 14 zero. Bytes 15 to 24 hold birth date, sex and current
     * time, and byte 25 is the XOR of bytes 5 to 24.
     */
    private String buildPersonInfoPacket(PersonInfoFor24Hours infoObj) {
        int totalBytes = 27;
        byte[] buffer = new byte[totalBytes];

        buffer[0] = (byte) 0xAA;                    //包头
        buffer[1] = (byte) 85;                      //包头
        buffer[2] = (byte) 0x07;
        buffer[3] = (byte) 0x14;                    //命令
        buffer[4] = (byte) (buffer[2] ^ buffer[3]);  //校验

        byte[] nameBuffer = null;
        try {
            // An unsupported encoding leaves nameBuffer null, and the name field is then all
            // zeros.
            nameBuffer = infoObj.getName().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (nameBuffer != null) {
            System.arraycopy(nameBuffer, 0, buffer, 5, Math.min(nameBuffer.length, 10));
            for (int i = nameBuffer.length; i < 10; i++)
                buffer[5 + i] = 0x00;
        } else {
            for (int i = 0; i < 10; i++)
                buffer[5 + i] = 0x00;
        }
        buffer[15] = infoObj.getBirthYear();        //出生年-年
        buffer[16] = infoObj.getBirthMonth();       //出生年-月
        buffer[17] = infoObj.getBirthDay();         //出生年-日
        buffer[18] = infoObj.getSex();              //性别标志
        buffer[19] = infoObj.getYear();             //当前时间-年
        buffer[20] = infoObj.getMonth();            //当前时间-月
        buffer[21] = infoObj.getDay();              //当前时间-日
        buffer[22] = infoObj.getHour();             //当前时间-时
        buffer[23] = infoObj.getMinute();           //当前时间-分
        buffer[24] = infoObj.getSecond();           //当前时间-秒
        buffer[25] = buffer[5];                     //第5至24字节逐字节异或校验
        for (int i = 6; i < 25; i++)
            buffer[25] ^= buffer[i];

        buffer[26] = (byte) 0xCB;

        return BluetoothDeviceManager.bytesToHex(buffer, buffer.length);
    }

    /**
     * Returns the app's versionCode, or 0 if the package lookup throws.
     */
    public static synchronized int getVersionCode(Context c) {
        try {
            PackageInfo p = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return p.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Parses yyyy-MM-dd with a default SimpleDateFormat. Any failure returns null, including the
     * empty default birthday.
     */
    public Date parseBirthday(String birthdayString) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            return df.parse(birthdayString);
        } catch (Exception ignore) {

        }
        return null;
    }

    /**
     * Age in full years: one less than the year difference while this year's birthday is still
     * ahead, e.g. when the birthday is day 20 of the current month and today is day 19. A null
     * birthDay makes the before check throw, which the caller catches.
     */
    private int getAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();

        // A birthday later than now throws instead of giving a negative age. The caller's catch
        // then shows name and sex only.
        if (cal.getTime().before(birthDay)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                // monthNow==monthBirth
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                // monthNow<monthBirth
                age--;
            }
        }

        return age;
    }

    /**
     * Once started, posts the time elapsed since activity.timerBaseTime as a 311 message every
     * second until it is interrupted. The activity field must be set before start, because the
     * loop reads its handler and base time.
     */
    class RefreshTimerThread extends Thread {
        EcgCollectingActivity activity;

        @Override
        public void run() {
            super.run();
            try {
                while (true) {
                    Thread.sleep(1000);
                    // 加16小时偏移，按时长格式显示
                    CharSequence dataFormat = DateFormat.format("HH:mm:ss", System.currentTimeMillis() - activity.timerBaseTime + 57600000L);
                    Message msg = activity.messageHandler.obtainMessage();
                    msg.what = 311;
                    msg.obj = dataFormat;
                    activity.messageHandler.sendMessage(msg);
                    Log.i("blb", "run refresh timer thread");
                }
            } catch (InterruptedException e) {
                Log.i("blb", "------timer refresh interrupted");
            }
        }
    }


}
