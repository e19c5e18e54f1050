/*
 * Drives an Android screen that connects to a Bluetooth ECG recorder through an anonymous
 * CollectController subclass. It shows heart rate, lead and battery status, and lets the user
 * record resting, abnormal-capture, timed observer/monitor or 24-hour Holter sessions. onCreate
 * binds views and dialogs and reads the intent extras. It then either builds the controller at
 * once, or asks for Bluetooth and builds it from onActivityResult or the STATE_ON broadcast,
 * whichever comes first. notifyResponse posts message 301, whose arg1 becomes resultCode; the
 * handler validates user info and starts the device search, and refreshAfterConnect later uses
 * resultCode to pick the idle screen. The int collectState, changed by the capture button, the
 * mode picker and the save callbacks, decides which panel is visible and whether back or exit taps
 * are ignored; saved files gather in ecgDataList and leave through finishCollection.
 */
package com.symetia.ecg.axd.lib.collect.userInterface;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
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
import android.widget.Toast;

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
import com.symetia.ecg.axd.lib.collect.otherTools.Validator;
import com.symetia.ecg.axd.lib.playback.userInterface.EcgPlaybackActivity;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.upload.userInterface.EcgUploadActivity;
import com.symetia.ecg.axd.lib.upload.userInterface.NormalModeUploadActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 采集主界面活动类
 * 负责心电数据的采集、显示和管理
 */
public class EcgCollectActivity extends Activity {
    
    /**
     * 打开蓝牙请求码
     */
    private static int requestCodeBluetooth = 0x03ff;

    /**
     * 获取应用版本代码
     * @param context 上下文
     * @return 版本代码
     */
    public static synchronized int getAppVersionCode(Context context) {
        // Starts at 0 so that a failed package lookup returns 0 instead of throwing; onFileSaved
        // turns the value into text and stores it in every ECGData it builds.
        int versionCode = 0;
        try {
            // 获取软件版本号
            versionCode = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // A failed lookup is only printed to the log, and the method still returns the initial
            // 0.
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 计算出生日期至现在的年龄
     * @param birthDay 出生日期
     * @return 年龄（周岁）
     * @throws IllegalArgumentException 抛出异常信息
     */
    private int getAge(Date birthDay) {
        // 初始化当前时间为日历对象
        Calendar curCalendar = Calendar.getInstance();

        // 判断出生时间是否比现在时间大
        if (curCalendar.getTime().before(birthDay)) {
            // A birthday later than the current instant is rejected here; a null birthDay also
            // throws, from Date.before. updateUserBasicInfoText catches either exception and falls
            // back to showing only name and sex.
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }

        // 获取现在年份, 月份, 日
        int yearNow = curCalendar.get(Calendar.YEAR);
        // dayOfYearNow and dayOfYearBirth both hold Calendar.MONTH, which is zero-based (0–11);
        // because both sides use the same base, the comparison below still orders the months
        // correctly.
        int dayOfYearNow = curCalendar.get(Calendar.MONTH);
        int dayOfMonthNow = curCalendar.get(Calendar.DAY_OF_MONTH);

        // 设置出生日期中年份, 月份, 日
        curCalendar.setTime(birthDay);
        // The same Calendar object is reused: its time is moved to the birthday only after the
        // current year, month and day have been read, so these reads must stay in this order.
        int yearBirth = curCalendar.get(Calendar.YEAR);
        int dayOfYearBirth = curCalendar.get(Calendar.MONTH);
        int dayOfMonthBirth = curCalendar.get(Calendar.DAY_OF_MONTH);

        // 计算年龄, 未到今年生日则减一
        int age = yearNow - yearBirth;
        // One year is subtracted when this year's birthday hasn't come yet: either an earlier
        // month, or the same month with an earlier day. Example: the years differ by 34 and both
        // months are 4; with today on day 10 and the birth day on 20 the result is 33, while on
        // day 20 itself it stays 34.
        if (dayOfYearNow <= dayOfYearBirth) {
            if (dayOfYearNow == dayOfYearBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }


    /**
     * 设备MAC地址列表
     */
    private ArrayList<String> deviceMacList;

    /**
     * 用户信息
     */
    private EcgUserInfo ecgUserInfo;
    /**
     * Holter registration data from the ecg_holter_user_info extra. readIntentExtras replaces an
     * absent one with a default (empty name and birthday, sex "1"), so the Holter start dialog can
     * read it without a null check.
     */
    private HolterUserInfo holterUserInfo;

    /**
     * 格式化持续时间
     * @param durationMillis 采样点数（32Hz）
     * @return 格式化后的时间字符串
     */
    private String formatDuration(long durationMillis) {
        // 转换为秒 32Hz
        long totalSeconds = durationMillis / 32L;

        // 计算分钟和秒
        long minutes = totalSeconds / 60L;
        // The input is a count of 32 Hz samples, not milliseconds. Example: 115232 samples → 3601
        // s → 60 min and 1 s → 1 h 0 min, which gives "01:00:01".
        long seconds = totalSeconds % 60L;

        // 计算小时和分钟
        long hours = minutes / 60L;
        // Hours are not wrapped at 24, so 100 hours or more print with three digits. Each field
        // below gets a leading zero only when it is under 10, so 5 becomes "05" and 12 stays "12".
        minutes = minutes % 60L;

        // 格式化小时
        String hoursStr = hours < 10 ? "0" + hours : hours + "";

        // 格式化分钟
        String minutesStr = minutes < 10 ? "0" + minutes : minutes + "";

        // 格式化秒
        String secondsStr = seconds < 10 ? "0" + seconds : seconds + "";

        return hoursStr + ":" + minutesStr + ":" + secondsStr;
    }

    /**
     * 生成Holter用户信息命令帧
     * @param info 处理的用户信息
     * @return 命令帧的十六进制字符串
     */
    private String encodeUserInfo(
            PersonInfoFor24Hours info
    ) {
        // 创建缓冲区
        byte[] encodeUserInfoByte = new byte[27];

        // 命令帧头
        encodeUserInfoByte[0] = (byte) 0xAA;
        // The frame is 27 bytes: header at 0–1, length at 2, command at 3, header check at 4, GBK
        // name at 5–14, birth year, month and day at 15–17, sex at 18, current year through second
        // at 19–24, data XOR at 25 and the trailer at 26.
        encodeUserInfoByte[1] = (byte) 0x55;

        // 命令长度 0x07
        encodeUserInfoByte[2] = (byte) 0x07;

        // 保存用户信息命令码 0x14
        encodeUserInfoByte[3] = (byte) 0x14;

        // 帧头校验（长度与命令码异或）
        encodeUserInfoByte[4] = (byte) (encodeUserInfoByte[2] ^ encodeUserInfoByte[3]);

        // 姓名 10字节 不足的补0
        byte[] bytes = null;
        try {
            // The name is encoded as GBK, where each Chinese character takes two bytes, so at most
            // five such characters fit in the 10-byte field; any longer name is cut at its tenth
            // byte by the copy below.
            bytes = info.getName().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            // If GBK is not supported, bytes stays null and the name field goes through the
            // all-zero branch below.
            e.printStackTrace();
        }

        if (bytes != null) {
            // 复制姓名
            System.arraycopy(bytes, 0, encodeUserInfoByte, 5, Math.min(bytes.length, 10));

            // 补0至10字节
            for (int i = bytes.length; i < 10; i++) {
                // A new byte array starts as all zeros, so this loop only rewrites zeros from the
                // end of the name up to byte 14; it runs no iterations when the name fills 10
                // bytes or more.
                encodeUserInfoByte[5 + i] = 0;
            }
        } else {
            // 清零
            for (int i = 0; i < 10; i++) {
                encodeUserInfoByte[5 + i] = 0;
            }
        }
        // Each date, time and sex value occupies one byte. The callers store years as offsets
        // (birth year minus 1900, current year minus 1980) and months as 1–12, so the values fit.
        encodeUserInfoByte[15] = info.getBirthYear();
        encodeUserInfoByte[16] = info.getBirthMonth();
        encodeUserInfoByte[17] = info.getBirthDay();
        encodeUserInfoByte[18] = info.getSex();
        encodeUserInfoByte[19] = info.getYear();
        encodeUserInfoByte[20] = info.getMonth();
        encodeUserInfoByte[21] = info.getDay();
        encodeUserInfoByte[22] = info.getHour();
        encodeUserInfoByte[23] = info.getMinute();
        encodeUserInfoByte[24] = info.getSecond();

        // 数据部分异或校验
        encodeUserInfoByte[25] = encodeUserInfoByte[5];

        // The checksum starts from byte 5 and XORs in bytes 6 through 24. It therefore covers the
        // name and every date, sex and time field, but not the header, the header check or the
        // trailer.
        for (int i = 6; i < 25; ++i) {
            encodeUserInfoByte[25] ^= encodeUserInfoByte[i];
        }

        encodeUserInfoByte[26] = -53; // 帧尾 0xCB

        // Only the hex text is returned. Within this class it is used solely in the log line after
        // startHolter, which receives the PersonInfoFor24Hours object itself.
        return BluetoothDeviceManager.bytesToHex(encodeUserInfoByte, encodeUserInfoByte.length);
    }

    /**
     * 检查用户信息并启动采集
     * @param res 响应结果
     */
    private void checkUserInfoAndStart(int res) {

        // 非观察模式
        if (!"1".equals(ECGGlobalSettings.getObserverMode())) {

            // Only normal collection (ecgMode other than "1") validates the user info. ecgMode "1"
            // locks the screen in the timed view, and observer mode "1" skips both branches; each
            // path then reaches startSearch.
            if (!"1".equals(ecgMode)) {
                // 普通采集
                Intent intent = new Intent();
                // Every failed check below follows the same exit: put ret_code and err_msg on a
                // fresh intent, set the result, cancel the loading dialog if it is showing,
                // finish, and return. Returning before startSearch means no device search begins
                // for invalid input.
                if (ecgUserInfo == null) {
                    // 检查用户信息是否存在

                    // 返回错误码：11201，返回错误提示：user_name参数错误
                    intent.putExtra("ret_code", "11201");
                    intent.putExtra("err_msg", "user_name参数错误");

                    setResult(11201, intent);

                    // 取消Loading图标
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }

                    finish();
                    return;

                } else {
                    // 已经存在用户信息，检查具体字段

                    if (TextUtils.isEmpty(ecgUserInfo.getName()) || !Validator.isValidLength(ecgUserInfo.getName())) {
                        // 检查用户名

                        // 返回错误码：11201，返回错误提示：user_name参数错误
                        intent.putExtra("ret_code", "11201");
                        // The checks run in a fixed order (name, sex, birthday, phone, user id,
                        // pacemaker flag, id card) and the first failure wins. A record with both
                        // a bad name and a bad phone number therefore reports only 11201.
                        intent.putExtra("err_msg", "user_name参数错误");

                        setResult(11201, intent);

                        // 取消Loading图标
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }

                        finish();
                        return;
                    } else if (TextUtils.isEmpty(ecgUserInfo.getSex()) || !Validator.isValidGender(ecgUserInfo.getSex())) {
                        // 检查性别

                        // 返回错误码：11202，返回错误提示：sex参数错误
                        intent.putExtra("ret_code", "11202");
                        intent.putExtra("err_msg", "sex参数错误");

                        // The result code given to setResult is 11201 in every branch of this
                        // chain; only the ret_code and err_msg extras tell the cases apart.
                        setResult(11201, intent);

                        // 取消Loading图标
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }

                        finish();
                        return;
                    } else if (TextUtils.isEmpty(ecgUserInfo.getBirthday()) || !Validator.isValidDate(ecgUserInfo.getBirthday())) {
                        // 检查出生日期

                        // 返回错误码：11203，返回错误提示：birthday参数错误
                        intent.putExtra("ret_code", "11203");
                        intent.putExtra("err_msg", "birthday参数错误");

                        setResult(11201, intent);

                        // 取消Loading图标
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }
                        finish();
                        return;
                    } else if (TextUtils.isEmpty(ecgUserInfo.getPhoneNumber()) || !Validator.isValidPhone(ecgUserInfo.getPhoneNumber())) {
                        // 检查电话号码

                        // 返回错误码：11204，返回错误提示：phone_number参数错误
                        intent.putExtra("ret_code", "11204");
                        intent.putExtra("err_msg", "phone_number参数错误");

                        setResult(11201, intent);

                        // 取消Loading图标
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }

                        finish();
                        return;
                    } else if (TextUtils.isEmpty(ecgUserInfo.getUserId()) || !Validator.isValidUsername(ecgUserInfo.getUserId())) {
                        // 检查用户ID

                        // 返回错误码：11209，返回错误提示：user_id参数错误
                        intent.putExtra("ret_code", "11209");
                        intent.putExtra("err_msg", "user_id参数错误");

                        setResult(11201, intent);

                        // 取消Loading图标
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }

                        finish();
                        return;

                    } else if (!TextUtils.isEmpty(String.valueOf(ecgUserInfo.getPacemaker_ind())) && !Validator.isValidFlag(String.valueOf(ecgUserInfo.getPacemaker_ind()))) {
                        // 检查起搏器标志

                        // 返回错误码：11205，返回错误提示：pacemaker_ind参数错误
                        intent.putExtra("ret_code", "11205");
                        // The pacemaker flag is turned into text with String.valueOf and rejected
                        // only when that text is non-empty and Validator.isValidFlag refuses it.
                        intent.putExtra("err_msg", "pacemaker_ind参数错误");

                        setResult(11201, intent);

                        // 取消Loading图标
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }

                        finish();
                        return;
                    } else if (!TextUtils.isEmpty(ecgUserInfo.getIdCard()) && !Validator.isValidIdCard(String.valueOf(ecgUserInfo.getIdCard()))) {
                        // 检查身份证号

                        // 返回错误码：11210，返回错误提示：id_card参数错误
                        intent.putExtra("ret_code", "11210");
                        // The id card is optional: an empty value passes, and only a non-empty
                        // value is checked with Validator.isValidIdCard.
                        intent.putExtra("err_msg", "id_card参数错误");

                        setResult(11201, intent);

                        // 取消Loading图标
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }

                        finish();
                        return;
                    }
                }
            } else {
                // 锁定模式切换
                showObserverLocked();
            }
        }
        // 开始搜索设备
        collectController.startSearch();
    }

    /**
     * 通知服务器响应
     * @param result 服务器响应结果
     */
    private void notifyResponse(ServerResponseResult result) {

        // The callback runs synchronously with (false, "") and then message 301 is posted to
        // responseHandler; the handler, not this method, performs the validation and starts the
        // search.
        Log.i("blb", "request server count1");

        Message message;
        // 处理观察模式
        if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
            // Observer mode is tested first, so observer mode "1" yields arg1 0 whatever ecgMode
            // holds; refreshAfterConnect turns 0 into the observer idle screen.
            result.responseResult(false, "");
            message = responseHandler.obtainMessage();
            message.obj = "";
            message.arg1 = 0;
        } else if ("0".equals(ecgMode) || "0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
            // 处理普通模式
            result.responseResult(false, "");
            // Reached when ecgMode is "0" or observer mode is "0". Example: observer mode "0" with
            // ecgMode "1" still lands here with arg1 1, the normal-screen code.
            message = responseHandler.obtainMessage();
            message.obj = "";
            message.arg1 = 1;
        } else if ("1".equals(ecgMode)) {
            result.responseResult(false, "");
            message = responseHandler.obtainMessage();
            message.obj = "";
            // arg1 3 only occurs when observer mode is neither "1" nor "0" and ecgMode is "1";
            // refreshAfterConnect has no branch for 3, so the screen stays as it is.
            message.arg1 = 3;
        } else {
            // Any other combination returns without posting 301, so checkUserInfoAndStart never
            // runs and no device search starts.
            return;
        }

        // 发送消息
        message.what = 301;
        responseHandler.sendMessage(message);
    }

    /**
     * 采集状态视图组
     */
    private ViewGroup collectDataGroup;
    private ViewGroup ecgCollectingGroup;
    private ViewGroup ecgHolterGroup;
    /**
     * The bottom bar is visible while connecting and in preview mode; every other show method
     * hides it.
     */
    private ViewGroup bottomNotifyMsgGroup;

    /**
     * 数据采集通知组
     */
    private ViewGroup collectDataNoticeGroup;

    /**
     * 采集数据操作按钮
     */
    private Button collectEcgActionButton;

    /**
     * 采集数据文件数量文本
     */
    private TextView ecgBinFileCountText;

    /**
     * 心电采集通知文本
     */
    private TextView ecgCollectingNoticeText;

    /**
     * 底部通知消息文本
     */
    private TextView bottomNotifyMsgText;

    /**
     * 采集数据通知文本
     */
    private TextView collectDataNoticeText;

    /**
     * 异常视图组
     */
    private ViewGroup catchExceptionGroup;
    /**
     * exceptionGroup holds the abnormal-file counter and its finish button; showAbnormalState
     * shows it only when ecgDataList has at least one file of type "1".
     */
    private ViewGroup exceptionGroup;

    /**
     * 采集异常文本及按钮
     */
    private TextView collectExceptionText;
    private TextView ecgBinExceptionFileCountText;
    private Button collectEcgExceptionActionButton;

    /**
     * 监测模式文本
     */
    private TextView monitorModeText;

    /**
     * 计时模式视图组及文本
     */
    private ViewGroup factoryModeGroup;
    /**
     * The visibility of countTimerEcgText doubles as a flag. onSegmentProgress only advances the
     * timer and auto-stops while it is VISIBLE; showFactoryMode makes it visible, and the observer
     * and monitor views hide it.
     */
    private TextView countTimerEcgText;
    private TextView factoryModeNoticeText;
    private TextView factoryTimerPreCollectText;

    /**
     * 无法连接网络对话框
     */
    private TitleContentYesNoDialog exitConfirmDialog;

    /**
     * 预览模式标志位
     */
    private boolean browserMode;

    /**
     * UI界面处理器
     */
    private Handler uiHandler = new Handler() {
        // Message 309 shows the loading dialog, 310 cancels it, and 311 writes an elapsed-time
        // string into monitorTimeText.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 309:  // 显示加载中图标
                    loadingDialog.show();
                    break;
                case 310:  // 取消加载中图标
                    loadingDialog.cancel();
                    break;
                case 311:  // 更新监测时长
                    // Message 311 is applied only while refreshTimer exists and its hashCode
                    // equals monitorTimerId, so time strings posted by any other timer thread are
                    // dropped.
                    if (monitorTimeText != null && refreshTimer != null &&
                            monitorTimerId == refreshTimer.hashCode()) {
                        String time = (String) msg.obj;
                        monitorTimeText.setText("监测时长：" + time);
                    }
                    break;
            }
        }
    };

    /**
     * 监测时长文本
     */
    private TextView monitorTimeText;

    /**
     * 自动采集模式内容文本
     */
    private TextView automaticRemainingTimeText;

    /**
     * bin文件数量文本
     */
    private TextView binFileCountText;

    /**
     * Before appearing, this dialog and deviceDisconnectedDialog each check that the other one is
     * not showing. Acknowledging either one ends with the activity finishing or the search
     * restarting.
     */
    private SelfDialogs cannotConnectDialog; // 设备搜寻不到对话框

    private SelfDialogs noticeDialog;
    private SelfDialogs deviceDisconnectedDialog;
    private SelfDialogs heartDeviceErrorDialog;

    /**
     * 蓝牙已关闭对话框
     */
    private SelfDialogs bluetoothClosedDialog;
    private TextView heartRateText;

    /**
     * 采集完成对话框
     */
    private SelfDialogs collectFinishDialog;

    /**
     * 确认按钮文本
     */
    private String yesButtonText;

    /**
     * 取消按钮文本
     */
    private String noButtonText;

    /**
     * 心率视图和文本
     */
    private ImageView heartRateImage;
    private TextView bluetoothStatusText;
    private TextView leadFallStatusText;
    private TextView powerStatusText;
    /**
     * Null until initCollectController runs, and set back to null by finishCollection and
     * onBackPressed. The Bluetooth receiver and onActivityResult test it so that a second
     * controller is not built.
     */
    private CollectController collectController;

    /**
     * 返回按钮
     */
    private ImageView exitImage;

    /**
     * 采集按钮
     */
    private TextView digestPictureText;

    /**
     * 连接的MAC地址
     */
    private String connectedMacAddress;
    /**
     * Handed to the CollectController constructor; this class itself never adds entries to it.
     */
    private List<String> deviceList = new ArrayList<>();

    /**
     * 切换模式组
     */
    private ViewGroup bottomSwitchModeGroup;

    /**
     * 停止异常采集文本
     */
    private TextView stopCatchExceptionText;

    /**
     * 异常文件数量文本
     */
    private TextView exceptionFileCountText;

    /**
     * 切换模式图像和文本
     */
    private ImageView switchHolterRestingImage;
    private TextView switchDigestModeText;
    private ViewGroup switchDigestModeGroup;

    /**
     * 自动采集和异常采集模式组
     */
    private ViewGroup automaticModeGroup;
    private ViewGroup catchExceptionModeGroup;
    /**
     * switchHolterRestingGroup is the mode-picker panel. The mode buttons act only while it is
     * VISIBLE, and the capture button and several show methods force it to GONE.
     */
    private ViewGroup switchHolterRestingGroup;
    private TextView restingModeText;
    private TextView holterModeText;

    /**
     * 动态心电Holter相关组件
     */
    private SelfDialogs holterStartDialog; // 采集动态心电对话框
    private Dialog holterNoticeDialog;    // 动态心电使用注意事项对话框

    /**
     * 电池电量不足相关组件
     */
    private TitleContentYesNoDialog batteryWarningDialog;

    /**
     * 设备电量等级
     */
    private int powerLevel;

    /**
     * 电量为4的时候，弹出Holter的注册界面
     */
    private HolterUserInfoDialog holterUserInfoDialog;

    private SelfDialogs bleUnsupportedDialog; // 设备不支持对话框

    /**
     * 电池电量不足
     */
    private SelfDialogs powerLowDialog;

    /**
     * 更新监测时长的线程
     */
    private TimerThread refreshTimer;

    /**
     * 计时起点
     */
    private long startTimeMillis;

    private int sampleIndex = 0;
    private int retryCount = 0;
    private int lastSampleCount = 0;
    private boolean initialFlag = true;
    private int initialCount = 0;
    /**
     * Compared with refreshTimer.hashCode() before a 311 message is allowed to update the monitor
     * time.
     */
    private int monitorTimerId;

    /**
     * Cancelled by every validation failure in checkUserInfoAndStart, by message 310 and by
     * showDeviceErrorDialog; the dialog itself swallows the back key and ignores outside taps.
     */
    private Dialog loadingDialog;

    /**
     * 判断导联脱落时候的状态
     */
    private boolean leadOk;

    /**
     * Last segment-progress value reported by the controller. It is reset to 0 on each connect,
     * enables the capture button once it reaches 5, and suppresses the device-error dialog once it
     * is above 0.
     */
    private int bufferedCount;
    /**
     * Goes from false to true once, at the first progress value of 5 or more, so the mode switch
     * is enabled only on that first pass; nothing sets it back to false.
     */
    private boolean bufferReadyFlag = false;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Copy of the arg1 from the last message 301 (0, 1 or 3); refreshAfterConnect reads it to
     * choose the idle screen.
     */
    private int resultCode;

    /**
     * Message 301 stores arg1 in resultCode and runs validation plus the device search; message
     * 302 shows the device-error dialog.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 301:  // 服务器响应结果
                    String response = (String) msg.obj;
                    resultCode = msg.arg1;

                    // Runs on the handler's thread after notifyResponse has returned, so
                    // validation always comes after the callback that notifyResponse invoked.
                    checkUserInfoAndStart(resultCode);
                    Log.i("blb", "receive message");
                    break;

                case 302:  // 设备异常
                    showDeviceErrorDialog();
                    break;
            }
        }
    };

    /**
     * 当前采集状态
     */
    private int collectState = 0;

    /**
     * Value returned by beginSaveSession when a timed session starts; onSegmentProgress subtracts
     * it from bufferedCount to get the 32 Hz samples recorded since then.
     */
    private long collectStartMillis = 0;
    /**
     * Set to true on a successful Holter reply, and also as soon as the registration dialog
     * submits. While it is true, a later disconnect shows the Holter-started notice and closes the
     * screen instead of showing the disconnect dialog.
     */
    private boolean holterStarted = false;

    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        // Registered at the end of bindViews and unregistered in onDestroy; only
        // ACTION_STATE_CHANGED broadcasts are acted on.
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (blueState) {
                    // 蓝牙关闭了，则弹窗通知用户
                    case BluetoothAdapter.STATE_OFF:

                        // The cannot-connect dialog is dismissed first, so the Bluetooth-closed
                        // dialog, whose button finishes the activity, is the only one left on
                        // screen.
                        if (cannotConnectDialog != null && cannotConnectDialog.isShowing()) {
                            cannotConnectDialog.dismiss();
                        }
                        bluetoothClosedDialog.show();
                        break;

                    // 蓝牙正在打开
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;

                    // 蓝牙正在关闭
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;

                    // 蓝牙打开了，则初始化底层处理类，开始采集
                    case BluetoothAdapter.STATE_ON:
                        // 打开蓝牙
                        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                        bt.enable();
                        bt.getState();

                        // 初始化底层采集处理类
                        if (collectController != null) {
                            // When onCreate or onActivityResult has already built the controller,
                            // nothing more happens here. This keeps turning Bluetooth on from the
                            // system prompt from creating a second controller and a second search.
                            break;
                        }
                        // The same pair of calls that onCreate makes when Bluetooth is already
                        // enabled: build the controller, then post the response message that leads
                        // to the search.
                        initCollectController();
                        notifyResponse(new ServerResponseResult() {
                            @Override
                            public boolean responseResult(boolean result, String errMsg) {
                                Log.i("blb", "response1:");
                                return true;
                            }
                        });
                        break;
                }
            }
        }
    };

    /**
     * Filled from the location string in onFileSaved: the part before the first comma goes to
     * macAddress and the next part to deviceSerial, and both are written into each ECGData.
     */
    String macAddress = "";
    String deviceSerial = "";

    /**
     * 已采集的心电数据
     */
    private ArrayList<ECGData> ecgDataList = new ArrayList<>();

    /**
     * 初始化采集控制器
     */
    private void initCollectController() {
        if (collectController == null) {
            // Layout ids are looked up by name at runtime, so digestMainView and wr_rootView must
            // exist in the inflated layout; getIdentifier returns 0 for an unknown name.
            collectController = new CollectController(this, this.getResources().getIdentifier("digestMainView", "id", getPackageName()),
                    ECGGlobalSettings.getCollectMode(), this.getResources().getIdentifier("wr_rootView", "id", getPackageName()),
                    1,
                    "cc1612", deviceList) {

                @Override
                public void onCountdownTick(int second) {
                    // Builds "正在采集，还剩 N S结束" and enlarges and colours N together with its
                    // surrounding spaces. The prefix is 8 characters long, so index 7 is the space
                    // before N. For N = 12 the span 7–11 covers " 12 "; for N = 5 the span 7–10
                    // covers " 5 ".
                    if (second >= 0 && ecgCollectingNoticeText != null) {
                        SpannableString spanText = new SpannableString("正在采集，还剩 " + second + " S结束");
                        if (second >= 10) {
                            spanText.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            spanText.setSpan(new RelativeSizeSpan(1.5f), 7, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        ecgCollectingNoticeText.setText(spanText);
                    }
                }

                @Override
                public void onCollectionFinished() {
                    // When the controller reports that the session has finished, the screen is
                    // reset from the stored resultCode.
                    refreshAfterConnect();
                }

                @Override
                public void onSampleCount(int count) {

                    Log.v("hateChangeCallBac", "" + count);
                    // 心率获取失败时不更新
                    if (count != -1) {
                        // Values from 20 to 310 are displayed. 60–100 get the green image and text
                        // colour, and the rest of that range the red ones; anything outside it
                        // shows "--". Example: 75 is green, 55 is red, 400 shows "--".
                        if (count <= 310 && count >= 20) {
                            if (count <= 100 && count >= 60) {
                                Glide.with(EcgCollectActivity.this).load(R.drawable.ecg_lv)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)  // 关掉Glide的缓存
                                        .into(heartRateImage);
                                heartRateText.setText("" + count);
                                heartRateText.setTextColor(Color.parseColor("#7ad07f"));
                            } else {
                                Glide.with(EcgCollectActivity.this).load(R.drawable.ecg_hong)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)  // 关掉Glide的缓存
                                        .into(heartRateImage);
                                heartRateText.setText("" + count);
                                heartRateText.setTextColor(Color.parseColor("#F85A46"));
                            }

                            // 实时显示心率
                            heartRateText.setText("" + count);

                        } else {
                            heartRateText.setText("--");
                        }
                    }
                }

                @Override
                public void onFileSaved(boolean flag, String path, String absPath, int state) {
                    // tag is reused: first as the device address stored in ECGData, and later
                    // overwritten with the log text printed at the end.
                    String tag = "";

                    if (flag) {
                        // The Runnable is invoked directly with run(), so the location lookup
                        // executes on the callback's own thread and finishes before the ECGData is
                        // built.
                        new Runnable() {
                            @Override
                            public void run() {
                                LocationHelper helper = new LocationHelper();
                                String address = helper.getLocationString(EcgCollectActivity.this);
                                // parts[1] is read whenever the split has any element, so the
                                // location string needs at least one comma.
                                String[] parts = address.split(",");
                                if (parts != null && parts.length != 0) {
                                    macAddress = parts[0];
                                    deviceSerial = parts[1];
                                } else {
                                    deviceSerial = "";
                                    macAddress = "";
                                }
                            }
                        }.run();
                        // The device address and version come from BluetoothConfig.signalProcessor
                        // only when the collect-mode setting is true; otherwise both are empty
                        // strings.
                        tag = ECGGlobalSettings.getCollectMode() ?
                                BluetoothConfig.signalProcessor.getConnectedAddress() : "";
                        String deviceVersion = ECGGlobalSettings.getCollectMode() ?
                                BluetoothConfig.signalProcessor.getDeviceVersion() + "" : "";
                        // The file source state is stored as text in the last argument, next to
                        // the phone's brand, model and SDK level and the app's package name and
                        // version code.
                        ECGData ecgData =
                                new ECGData(path, absPath, System.currentTimeMillis(), tag,
                                        deviceVersion, Build.BRAND + "", Build.MODEL + "",
                                        "1.4.7", EcgCollectActivity.this.getPackageName(), Build.VERSION.SDK_INT + "", deviceSerial,
                                        macAddress, EcgCollectActivity.getAppVersionCode(EcgCollectActivity.this) + "",
                                        state + "");// state 为文件来源
                        // 观察模式处理
                        if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                            // In observer mode each saved file opens the playback screen at once
                            // and is not added to ecgDataList, so finishCollection returns none of
                            // these files.
                            Intent intent = new Intent(EcgCollectActivity.this, EcgPlaybackActivity.class);
                            intent.putExtra("ecg_source_obj", ecgData);
                            EcgCollectActivity.this.startActivity(intent);

                        } else if ("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                            // In normal mode every file is kept so that finishCollection can pass
                            // on the whole list. The view changes below are posted with
                            // runOnUiThread so that they run on the main thread.
                            ecgDataList.add(ecgData);
                            EcgCollectActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 普通模式下直接进入上传界面
                                    if (collectState == 0 && ecgUserInfo != null) {
                                        // With user info present and the screen in state 0, a
                                        // finished normal recording skips the list and goes
                                        // straight to the single-file upload screen; the activity
                                        // finishes 100 ms later.
                                        Intent intent = new Intent(EcgCollectActivity.this, NormalModeUploadActivity.class);
                                        intent.putExtra("ecg_user_info", ecgUserInfo);
                                        intent.putExtra("ecg_finish_data", ecgData);
                                        EcgCollectActivity.this.startActivity(intent);
                                        finishHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                EcgCollectActivity.this.finish();
                                            }
                                        }, 100);
                                    } else {
                                        // Otherwise the countdown text is reset to "--" and the
                                        // screen returns to the idle state that matches the file
                                        // source: 0 → state 0 (normal), 1 → state 3 (abnormal).
                                        // Any other source leaves collectState as it was.
                                        SpannableString msp = new SpannableString("正在采集，还剩 " + "-- S结束");
                                        msp.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        ecgCollectingNoticeText.setText(msp);
                                        // 根据文件来源显示对应模式界面
                                        if (state == 0) {
                                            collectState = 0;
                                            showNormalState();
                                        } else if (state == 1) {
                                            collectState = 3;
                                            showAbnormalState();
                                        }
                                        Log.i("blb", "file source type:" + (collectState) + ", " + state);
                                        // Re-enables the mode switch, which the capture button
                                        // disabled when the recording began.
                                        switchHolterRestingImage.setEnabled(true);
                                    }
                                }
                            });
                        }

                        // Replaces the device address in tag with a summary of path, observer mode
                        // and source for the log line below.
                        tag = "file name:" + path + ", absPath:" + absPath + ", obsermode:" + ECGGlobalSettings.getObserverMode()
                                + ", file source type:" + (collectState) + ", " + state;
                    } else {
                        tag = "file not exist:";
                    }
                    Log.i("blb", tag);
                }

                @Override
                public void onHolterResult(boolean rsp) {
                    // Either reply shows a notice dialog and closes the activity one second later;
                    // only the value of holterStarted and the notice text differ.
                    Log.i("blb", "holter result:" + rsp);

                    if (rsp) {

                        holterStarted = true;

                        EcgCollectActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // 显示提示框
                                NoticeDialog dialog = new NoticeDialog(EcgCollectActivity.this);
                                dialog.setNoticeText("动态心电Holter已启动");
                                dialog.show();

                                finishHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The dialog is cancelled only if it is still showing, and
                                        // finish is skipped when the activity was already
                                        // destroyed during the one-second delay.
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.cancel();
                                        }

                                        // 销毁页面
                                        if (!EcgCollectActivity.this.isDestroyed()) {
                                            EcgCollectActivity.this.finish();
                                        }
                                    }
                                }, 1000);
                            }
                        });

                    } else {

                        holterStarted = false;
                        EcgCollectActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // 显示提示框
                                NoticeDialog dialog = new NoticeDialog(EcgCollectActivity.this);
                                dialog.setNoticeText("动态心电Holter启动失败");
                                dialog.show();

                                finishHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.cancel();
                                        }

                                        // 销毁页面
                                        if (!EcgCollectActivity.this.isDestroyed()) {
                                            EcgCollectActivity.this.finish();
                                        }
                                    }
                                }, 1000);
                            }
                        });
                    }
                }

                @Override
                public void onBluetoothTurningOn() {
                    // Only the status label and icon change here; onBluetoothOn and onBluetoothOff
                    // do nothing, and adapter state changes are handled by bluetoothStateReceiver.
                    Drawable drawable = EcgCollectActivity.this.getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
                    bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    bluetoothStatusText.setText("蓝牙打开");
                }

                @Override
                public void onBluetoothTurningOff() {
                    Drawable drawable = EcgCollectActivity.this.getResources().getDrawable(R.mipmap.icon_caijixindian_lanyaguanb);
                    bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    bluetoothStatusText.setText("蓝牙关闭");
                }

                @Override
                public void onBluetoothOn() {

                }

                @Override
                public void onBluetoothOff() {

                }

                @Override
                public void onDeviceStatus(int status) {
                    // Status 1 is the device-not-found case. The dialog appears only when
                    // deviceDisconnectedDialog exists and is hidden, so the two dialogs don't
                    // appear together.
                    if (status == 1) {
                        // 设备断开对话框未显示时，提示设备搜寻不到
                        if (deviceDisconnectedDialog != null && !deviceDisconnectedDialog.isShowing()) {
                            cannotConnectDialog.show();
                        }
                    }
                }

                @Override
                public void onDeviceConnected() {
                    // 连接之后需要获取到连接的设备MAC地址
                    connectedMacAddress = queryDeviceAddress();

                    Drawable drawable = EcgCollectActivity.this.getResources()
                            .getDrawable(R.mipmap.icon_caijixindian_lanyalianjizho);
                    bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    bluetoothStatusText.setText("已连接");

                    // 发送连接的macAddress
                    Intent intent = new Intent("ecg.knx.remote.connected.macAddress");
                    // The connected address and the send time in milliseconds go out as a
                    // broadcast with the action "ecg.knx.remote.connected.macAddress".
                    intent.putExtra("ecg_connected_mac", connectedMacAddress);// 传递连接的设备mac
                    intent.putExtra("ecg_send_broadcast_time", System.currentTimeMillis() + "");
                    EcgCollectActivity.this.sendBroadcast(intent);

                    // 显示正常采集界面
                    bufferedCount = 0;
                    // bufferedCount was just zeroed, so a device-error message (302) can show its
                    // dialog again until new progress arrives from this connection.
                    showNormalState();
                }

                @Override
                public void onDeviceDisconnected() {
                    // On disconnect the status text and icon change, and the lead and power
                    // indicators are reset to "---" with no icon because they no longer describe a
                    // connected device.
                    Drawable drawable = EcgCollectActivity.this.getResources()
                            .getDrawable(R.mipmap.icon_caijixindian_lanyaguanb);
                    bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    bluetoothStatusText.setText("已断开");

                    // 断开设备时候 导联和电量状态取消显示
                    leadFallStatusText.setText("---");
                    leadFallStatusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    powerStatusText.setText("---");
                    powerStatusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                    // The calling thread is held for one second before choosing between the Holter
                    // notice and the disconnect dialog.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // When holterStarted is true, the disconnect is treated as the end of a Holter
                    // start: the success notice shows and the screen closes one second later.
                    if (holterStarted) {
                        // 显示提示框
                        EcgCollectActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // 显示提示框
                                NoticeDialog dialog = new NoticeDialog(EcgCollectActivity.this);
                                dialog.setNoticeText("动态心电Holter已启动");
                                dialog.show();

                                finishHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.cancel();
                                        }

                                        // 销毁页面
                                        if (!EcgCollectActivity.this.isDestroyed()) {
                                            EcgCollectActivity.this.finish();
                                        }
                                    }
                                }, 1000);
                            }
                        });

                    } else {
                        // Skipped while the cannot-connect dialog is up, so the two dialogs don't
                        // stack; this dialog's button finishes the activity.
                        if (cannotConnectDialog != null && !cannotConnectDialog.isShowing()) {
                            deviceDisconnectedDialog.show();
                        }
                    }
                }

                @Override
                public void onLeadStatus(int power, int[] leadStatus) {

                    // powerLevel is kept for the Holter start check, which requires level 4.
                    // Values outside 0–4 leave the battery indicator as it was.
                    powerLevel = power;

                    if (power == 0) {  // 没电
                        Drawable drawable = EcgCollectActivity.this.getResources()
                                .getDrawable(R.mipmap.icon_caijixindian_kumedianliang);
                        powerStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        powerStatusText.setText("没电");
                    } else if (power == 1) { // 低电量
                        Drawable drawable = EcgCollectActivity.this.getResources()
                                .getDrawable(R.mipmap.icon_caijixindian_didianliang);
                        powerStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        powerStatusText.setText("低电量");
                    } else if (power == 2) { // 中电量
                        Drawable drawable = EcgCollectActivity.this.getResources()
                                .getDrawable(R.mipmap.icon_caijixindian_zhongdianliang);
                        powerStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        powerStatusText.setText("中电量");
                    } else if (power == 3) { // 高电量
                        Drawable drawable = EcgCollectActivity.this.getResources()
                                .getDrawable(R.mipmap.icon_caijixindian_gandianliang);
                        powerStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        powerStatusText.setText("高电量");
                    } else if (power == 4) { // 满电量
                        Drawable drawable = EcgCollectActivity.this.getResources()
                                .getDrawable(R.mipmap.icon_caijixindian_mandianliang);
                        powerStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        powerStatusText.setText("满电量");
                    }

                    // 导联状态
                    String msg = new String("");
                    // The first pass collects a comma list of the flagged leads (index 0 → "1", 1
                    // → "2", 2–7 → V1–V6); only its emptiness is used, to decide between the
                    // fallen and normal displays.
                    for (int i = 0; i < leadStatus.length; i++) {
                        if (leadStatus[i] == 1) {
                            switch (i) {
                                case 0: {
                                    msg += "1,";
                                    break;
                                }
                                case 1: {
                                    msg += "2,";
                                    break;
                                }
                                case 2: {
                                    msg += "V1,";
                                    break;
                                }
                                case 3: {
                                    msg += "V2,";
                                    break;
                                }
                                case 4: {
                                    msg += "V3,";
                                    break;
                                }
                                case 5: {
                                    msg += "V4,";
                                    break;
                                }
                                case 6: {
                                    msg += "V5,";
                                    break;
                                }
                                case 7: {
                                    msg += "V6,";
                                    break;
                                }
                            }
                        }
                    }
                    Drawable drawable;
                    String leadText;
                    if (msg != null & msg.length() != 0) {
                        msg.substring(0, msg.length() - 1);
                        // The second pass builds two labels: limb leads 0–1 go into upLead and
                        // chest leads 2–7 into downLead. It reads indexes 0–7, so leadStatus needs
                        // at least 8 entries whenever any entry is 1. Example {1,0,0,1,0,1,0,0}:
                        // upLead becomes "肢导左上导联脱落" and downLead "胸导V2,V4导联脱落".
                        String upLead = "";
                        String downLead = "胸导";
                        for (int m = 0; m < 8; m++) {
                            if (m == 0 && leadStatus[m] == 1) {
                                upLead = "肢导左上";
                            }
                            if (m == 1 && leadStatus[m] == 1) {
                                upLead = upLead != null && upLead.length() != 0 ? upLead + ",肢导左下" : upLead + "肢导左下";
                            }
                            if (m == 2 && leadStatus[m] == 1) {
                                // V1 is appended without a comma because it is the first chest
                                // lead checked; V2–V6 add a comma only when something already
                                // follows "胸导".
                                downLead += "V1";
                            }
                            if (m == 3 && leadStatus[m] == 1) {
                                downLead = downLead.equals("胸导") ? downLead + "V2" : downLead + ",V2";
                            }
                            if (m == 4 && leadStatus[m] == 1) {
                                downLead = downLead.equals("胸导") ? downLead + "V3" : downLead + ",V3";
                            }
                            if (m == 5 && leadStatus[m] == 1) {
                                downLead = downLead.equals("胸导") ? downLead + "V4" : downLead + ",V4";
                            }
                            if (m == 6 && leadStatus[m] == 1) {
                                downLead = downLead.equals("胸导") ? downLead + "V5" : downLead + ",V5";
                            }
                            if (m == 7 && leadStatus[m] == 1) {
                                downLead = downLead.equals("胸导") ? downLead + "V6" : downLead + ",V6";
                            }
                        }
                        upLead += "导联脱落";
                        downLead += "导联脱落";
                        // An upLead that is just the suffix means no limb lead fell off, so its
                        // text is blanked; likewise a downLead equal to "胸导导联脱落" means no chest
                        // lead did.
                        if (upLead.equals("导联脱落")) {
                            TextView textView = (TextView) EcgCollectActivity.this.findViewById(R.id.lead_fall_status_up);
                            textView.setText("");
                        } else {
                            TextView textView = (TextView) EcgCollectActivity.this.findViewById(R.id.lead_fall_status_up);
                            textView.setText(upLead);
                        }
                        if (downLead.equals("胸导导联脱落")) {
                            TextView textView = (TextView) EcgCollectActivity.this.findViewById(R.id.lead_fall_status);
                            textView.setText("");
                        } else {
                            TextView textView = (TextView) EcgCollectActivity.this.findViewById(R.id.lead_fall_status);

                            textView.setText(downLead);
                        }
                        drawable = EcgCollectActivity.this.getResources().getDrawable(R.mipmap.icon_caijixindian_daolyichang);
                        // leadOk mirrors the indicator: false while any lead is flagged, true
                        // otherwise.
                        leadOk = false;
                        leadText = "导联异常";
                    } else {
                        ((TextView) EcgCollectActivity.this.findViewById(R.id.lead_fall_status_up)).setText("");
                        ((TextView) EcgCollectActivity.this.findViewById(R.id.lead_fall_status)).setText("");
                        drawable = EcgCollectActivity.this.getResources().getDrawable(R.mipmap.icon_caijixindian_daolzhengc);
                        leadOk = true;
                        leadText = "导联正常";
                    }
                    leadFallStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    leadFallStatusText.setText(leadText);
                }

                @Override
                public void onSegmentProgress(int i) {
                    // The raw progress value is kept in bufferedCount, which showDeviceErrorDialog
                    // also reads.
                    bufferedCount = i;


                    // Below 5 nothing is enabled, so the capture button, disabled in bindViews,
                    // stays off until progress reaches 5.
                    if (bufferedCount >= 5) {

                        // 可以使用按钮了
                        digestPictureText.setEnabled(true);

                        if (!bufferReadyFlag) {

                            // 使用切换模式按钮
                            switchHolterRestingImage.setEnabled(true);

                            bufferReadyFlag = !bufferReadyFlag;
                        }

                        // 判断采集时长
                        if (countTimerEcgText.getVisibility() == View.VISIBLE
                                && (collectState == 6 || collectState == 8)) {
                            // 计时采集中，更新计时显示
                            showFactoryMode(formatDuration(bufferedCount - collectStartMillis));

                            // 超过300秒自动结束
                            if (bufferedCount - collectStartMillis > 300 * 32) {
                                // The limit is 300 × 32 = 9600 samples, which is 300 s at 32 Hz.
                                // Once it is passed, the simulated click takes the state 6 or 8
                                // branch, saves, and returns to the observer or monitor idle view.
                                digestPictureText.performClick();
                            }
                        }
                    }
                }
            };
        }
        // Runs on every call, including when the controller already existed, so deviceMacList must
        // already have been read from the intent; onCreate calls readIntentExtras before this.
        collectController.setHolterEvents(deviceMacList);
    }

    private boolean isBluetoothEnabled() {
        // The default adapter is cached on the first call; onCreate uses the answer to choose
        // between starting collection and asking the user to enable Bluetooth.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * 初始化视图、对话框并注册回调
     */
    private void bindViews() {
        // 初始化视图组件
        this.heartRateText = (TextView) this.findViewById(this.getResources().getIdentifier("heartRate", "id", this.getPackageName()));
        // These names must exist in digest_activity_main: getIdentifier returns 0 for an unknown
        // name and findViewById then returns null.
        this.heartRateImage = (ImageView) this.findViewById(this.getResources().getIdentifier("img_hrartRate", "id", this.getPackageName()));

        this.bluetoothStatusText = (TextView) this.findViewById(this.getResources().getIdentifier("bluetoothStatus", "id", this.getPackageName()));
        this.leadFallStatusText = (TextView) this.findViewById(this.getResources().getIdentifier("leadFallStatus", "id", this.getPackageName()));
        this.powerStatusText = (TextView) this.findViewById(this.getResources().getIdentifier("powerStatus", "id", this.getPackageName()));
        this.digestPictureText = (TextView) this.findViewById(this.getResources().getIdentifier("wr_digestPicture", "id", this.getPackageName()));
        this.exitImage = (ImageView) this.findViewById(this.getResources().getIdentifier("wr_exit", "id", this.getPackageName()));

        this.stopCatchExceptionText = (TextView) this.findViewById(this.getResources().getIdentifier("wr_stopCatchException", "id", this.getPackageName()));
        this.exceptionFileCountText = (TextView) this.findViewById(this.getResources().getIdentifier("wr_exceptionFileCount", "id", this.getPackageName()));
        this.monitorTimeText = (TextView) this.findViewById(this.getResources().getIdentifier("wr_monitor_time", "id", this.getPackageName()));
        this.automaticRemainingTimeText = (TextView) this.findViewById(this.getResources().getIdentifier("wr_automaticRemainingTime", "id", this.getPackageName()));
        this.binFileCountText = (TextView) this.findViewById(this.getResources().getIdentifier("wr_bin_file_count", "id", this.getPackageName()));
        this.switchDigestModeText = (TextView) this.findViewById(this.getResources().getIdentifier("wr_switchDigestMode", "id", this.getPackageName()));
        this.switchDigestModeGroup = (ViewGroup) this.findViewById(this.getResources().getIdentifier("wr_switchDigestModeVG", "id", this.getPackageName()));
        this.automaticModeGroup = (ViewGroup) this.findViewById(this.getResources().getIdentifier("wr_automaticMode", "id", this.getPackageName()));
        this.catchExceptionModeGroup = (ViewGroup) this.findViewById(this.getResources().getIdentifier("wr_catchExceptionMode", "id", this.getPackageName()));

        this.bottomSwitchModeGroup = (ViewGroup) this.findViewById(this.getResources().getIdentifier("wr_bottomSwitchModeVG", "id", this.getPackageName()));

        this.bottomNotifyMsgGroup = (ViewGroup) this.findViewById(this.getResources().getIdentifier("wr_bottomNotifyMsgVG", "id", this.getPackageName()));
        this.bottomNotifyMsgText = (TextView) this.findViewById(this.getResources().getIdentifier("wr_bottomNotifyMsg", "id", this.getPackageName()));

        this.switchHolterRestingImage = (ImageView) this.findViewById(this.getResources().getIdentifier("wr_switchHolter_Resting", "id", this.getPackageName()));
        this.restingModeText = (TextView) this.findViewById(this.getResources().getIdentifier("wr_restingMode", "id", this.getPackageName()));
        this.holterModeText = (TextView) this.findViewById(this.getResources().getIdentifier("wr_holterMode", "id", this.getPackageName()));
        this.switchHolterRestingGroup = (ViewGroup) this.findViewById(this.getResources().getIdentifier("wr_switchHolter_RestingVG", "id", this.getPackageName()));

        // 通知面板
        this.collectDataGroup = (ViewGroup) this.findViewById(R.id.wr_collectDataVG);
        // Each show method sets the visibility of every one of these panels, so a new panel has to
        // be handled in all of them to keep exactly one visible.
        this.ecgCollectingGroup = (ViewGroup) this.findViewById(R.id.wr_ecgCollectingVg);
        this.ecgHolterGroup = (ViewGroup) this.findViewById(R.id.wr_ecgHolterVG);

        this.collectDataNoticeGroup = (ViewGroup) this.findViewById(R.id.wr_collect_data_notice_vg);
        // The finish buttons in the normal and abnormal panels both call finishCollection, which
        // is the path that hands the collected files on.
        this.collectEcgActionButton = (Button) this.findViewById(R.id.wr_collect_ecg_action);
        this.ecgBinFileCountText = (TextView) this.findViewById(R.id.wr_ecg_bin_file_count);
        // The counter starts as "(0)", with the span from 1 to length − 1 colouring only the
        // digit.
        SpannableString binSpanText = new SpannableString("(0)");
        binSpanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 1, binSpanText.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        this.ecgBinFileCountText.setText(binSpanText);
        this.ecgCollectingNoticeText = (TextView) this.findViewById(R.id.wr_ecg_collecting_notice);
        SpannableString msp = new SpannableString("正在采集，还剩 -- S结束");
        msp.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        this.ecgCollectingNoticeText.setText(msp);

        this.catchExceptionGroup = (ViewGroup) this.findViewById(R.id.wr_catch_exception_vg);
        this.exceptionGroup = (ViewGroup) this.findViewById(R.id.wr_exception_vg);

        this.collectExceptionText = (TextView) this.findViewById(R.id.collect_exception_tv);
        this.ecgBinExceptionFileCountText = (TextView) this.findViewById(R.id.wr_ecg_bin_exception_file_count);
        this.collectEcgExceptionActionButton = (Button) this.findViewById(R.id.wr_collect_ecg_exception_action);
        this.monitorModeText = (TextView) this.findViewById(R.id.wr_monitor_mode);
        this.collectDataNoticeText = (TextView) this.findViewById(R.id.collect_data_notice_tv);
        this.factoryModeGroup = (ViewGroup) this.findViewById(R.id.wr_factory_mode_vg);
        this.countTimerEcgText = (TextView) this.findViewById(R.id.count_timer_ecg_text);
        this.factoryModeNoticeText = (TextView) this.findViewById(R.id.factory_mode_notice);
        this.factoryTimerPreCollectText = (TextView) this.findViewById(R.id.factory_timer_pre_collect);

        // 收集数据相关按钮
        this.collectEcgActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用采集结束的方法
                finishCollection();
            }
        });

        // 异常采集结束
        this.collectEcgExceptionActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCollection();
            }
        });
        //Loading图标
        View view = LayoutInflater.from(this).inflate(this.getResources().getIdentifier("wr_loading_layout", "layout", this.getPackageName()), null);

        //定义Dialog布局和参数
        loadingDialog = new Dialog(this, this.getResources().getIdentifier("wr_common_dialog", "style", this.getPackageName())) {
            // The back key is consumed while the loading dialog is up, and
            // setCanceledOnTouchOutside(false) below blocks outside taps, so only message 310 or
            // code cancels it.
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("blb", "-----key event back");
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };

        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(view);

        Window window = loadingDialog.getWindow();
        // Padding is removed from the decor view and the gravity set to centre, so the loading
        // layout sits alone in the middle of the window.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;// 居中显示
        window.setAttributes(lp);

        // 设备搜寻不到对话框
        cannotConnectDialog = new SelfDialogs(this, true);
        cannotConnectDialog.setOptions(false, null, false,
                null, true, getString(R.string.wr_can_not_search_device_content));
        cannotConnectDialog.setMessage("未能连接上心电采集仪");
        // Retrying restarts the search on the existing controller and closes the dialog; quitting
        // finishes the activity.
        cannotConnectDialog.setCommitButton("再试试看", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                collectController.startSearch();
                cannotConnectDialog.cancel();
            }
        });
        cannotConnectDialog.setCancelButton("退出采集", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                //结束采集界面
                cannotConnectDialog.dismiss();
                finish();
            }
        });
        // 通用提示对话框
        noticeDialog = new SelfDialogs(this, false);
        noticeDialog.setOptions(false,
                null, false, null, false, null);

        // 心电设备已断开对话框
        deviceDisconnectedDialog = new SelfDialogs(this, false);
        deviceDisconnectedDialog.setOptions(false,
                null, false, null, false, null);
        deviceDisconnectedDialog.setMessage("心电设备已经断开");
        deviceDisconnectedDialog.setCommitButton("我知道了", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                deviceDisconnectedDialog.dismiss();
                // Acknowledging a disconnect ends the activity; this dialog offers no reconnect.
                finish();
            }
        });

        // 蓝牙已关闭对话框
        bluetoothClosedDialog = new SelfDialogs(this, false);
        bluetoothClosedDialog.setOptions(false,
                null, false, null, false, null);
        bluetoothClosedDialog.setMessage("蓝牙已经关闭");
        // Shown by the receiver on STATE_OFF; acknowledging it closes the activity.
        bluetoothClosedDialog.setCommitButton("我知道了", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                bluetoothClosedDialog.dismiss();
                finish();
            }
        });

        // 点击返回按钮
        this.exitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 采集进行中时不响应退出
                if (collectState == 1 ||
                        collectState == 4 || collectState == 6 ||
                        collectState == 8) {
                    // States 1, 4, 6 and 8 are active recordings; the back arrow is ignored in
                    // them, as onBackPressed ignores the back key.
                    return;
                }

                finishCollection();
            }
        });

        this.digestPictureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果正在显示切换模式的面板，则强制关闭
                if (switchHolterRestingGroup.getVisibility() == View.VISIBLE) {
                    switchHolterRestingGroup.setVisibility(View.GONE);
                }

                // collectState codes: 0 normal idle, 1 normal recording, 2 Holter, 3 abnormal
                // idle, 4 abnormal recording, 5 observer idle, 6 observer timed recording, 7
                // monitor idle, 8 monitor timed recording. Each tap moves an idle state to its
                // recording state or back; stop branches return early, and start branches fall
                // through to disable the mode switch.
                if (collectState == 0) { // 普通模式：开始采集
                    showCollectingState();
                    SpannableString msp = new SpannableString("正在采集，还剩 -- S结束");
                    msp.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNoticeText.setText(msp);
                    // Normal recording calls scheduleSave while the abnormal branch calls
                    // startSave; both pass the current time in milliseconds as text and 15.
                    collectController.scheduleSave(System.currentTimeMillis() + "", 15);
                    collectState = 1;
                } else if (collectState == 1) { // 普通模式：停止采集
                    showNormalState();
                    SpannableString msp = new SpannableString("正在采集，还剩 -- S结束");
                    msp.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNoticeText.setText(msp);
                    // Stopping early calls resetState and returns to idle without going through
                    // finishCollection, so no file is added by this tap.
                    collectController.resetState();
                    collectState = 0;
                    switchHolterRestingImage.setEnabled(true);
                    return;
                } else if (collectState == 2) { // holter模式
                    // Holter needs a device whose version passes checkVersion and a full battery
                    // (level 4). A lower level shows the battery warning, which can still continue
                    // to registration.
                    if (CollectController.checkVersion(BluetoothConfig.versionMessage)) {
                        if (powerLevel != 4) { // 检查电量情况
                            // 弹窗：电池电量不足
                            batteryWarningDialog.show();
                        } else {
                            // 电量足够，则弹出注册界面
                            holterUserInfoDialog.show();
                        }
                    } else {
                        // 弹窗：设备不支持采集动态心电
                        bleUnsupportedDialog.show();
                    }
                    // Returns before the last line, so the mode switch stays enabled while the
                    // Holter dialogs are open.
                    return;
                } else if (collectState == 3) { // 异常采集模式：开始采集
                    showCollectingState();
                    SpannableString msp = new SpannableString("正在采集，还剩 -- S结束");
                    msp.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNoticeText.setText(msp);
                    collectController.startSave(System.currentTimeMillis() + "", 15);
                    collectState = 4;
                } else if (collectState == 4) { // 异常采集模式：停止采集
                    showAbnormalState();
                    SpannableString msp = new SpannableString("正在采集，还剩 -- S结束");
                    msp.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNoticeText.setText(msp);
                    collectController.resetState();
                    collectState = 3;
                    switchHolterRestingImage.setEnabled(true);
                    return;
                } else if (collectState == 5) { // 观察模式：开始计时采集
                    // The value from beginSaveSession is treated as a sample count by
                    // onSegmentProgress, which shows the elapsed time from it and stops
                    // automatically after 300 s.
                    collectStartMillis = collectController.beginSaveSession(System.currentTimeMillis() + "");
                    // 显示计时界面
                    showFactoryMode("00:00:00");
                    collectState = 6;
                } else if (collectState == 6) { // 观察模式：停止计时采集
                    // saveAll ends the timed session; the view returns to observer idle and the
                    // mode switch is re-enabled.
                    collectController.saveAll();
                    showObserverState();
                    collectState = 5;
                    switchHolterRestingImage.setEnabled(true);
                    return;
                } else if (collectState == 7) { // 监测模式：开始计时采集
                    collectStartMillis = collectController.beginSaveSession(System.currentTimeMillis() + "");
                    // 显示计时界面
                    showFactoryMode("00:00:00");
                    collectState = 8;
                } else if (collectState == 8) { // 监测模式：停止计时采集
                    collectController.saveAll();
                    showMonitorState();
                    collectState = 7;
                    switchHolterRestingImage.setEnabled(true);
                    return;
                } else {
                    // Any other state ignores the tap.
                    return;
                }
                // Reached only from the four start branches (0, 3, 5 and 7); mode changes stay
                // blocked until that recording stops.
                switchHolterRestingImage.setEnabled(false);
            }
        });

        // 无法连接网络对话框
        exitConfirmDialog = new TitleContentYesNoDialog(EcgCollectActivity.this, R.style.Wr_MyDialog);
        exitConfirmDialog.setContent(this.getString(R.string.wr_connect_internet_failed_content));
        exitConfirmDialog.setTitleText(this.getString(R.string.wr_can_not_connect_internet_title));
        // The yes button switches to preview mode instead of leaving: browserMode is set, the
        // "预览模式" bar shows, the capture panels and capture button are hidden, and the search still
        // starts.
        exitConfirmDialog.setCommitButton(this.getString(R.string.wr_browser_mode), new TitleContentYesNoDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // 进入预览模式

                browserMode = true;

                // 显示预览模式
                bottomNotifyMsgText.setText("预览模式");
                bottomNotifyMsgGroup.setVisibility(View.VISIBLE);
                collectDataGroup.setVisibility(View.GONE);
                ecgCollectingGroup.setVisibility(View.GONE);
                ecgHolterGroup.setVisibility(View.GONE);

                // 取消对话框
                exitConfirmDialog.cancel();

                // 开启扫描
                collectController.startSearch();

                Drawable drawable = EcgCollectActivity.this.getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
                bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                digestPictureText.setVisibility(View.GONE);
            }
        });
        exitConfirmDialog.setCancelButton(this.getString(R.string.wr_exit_collect), new TitleContentYesNoDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                exitConfirmDialog.cancel();
                finish();
            }
        });

        // 采集结束提示框
        collectFinishDialog = new SelfDialogs(EcgCollectActivity.this, true);
        collectFinishDialog.setMessage("采集完成");

        yesButtonText = this.getString(R.string.wr_normal_dialog_finish_yes_bt);
        noButtonText = this.getString(R.string.wr_normal_dialog_finish_no_bt);
        collectFinishDialog.setOptions(false, null, false,
                null, true, this.getString(R.string.wr_collect_finish_message));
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

        // 点击切换模式按钮
        this.switchHolterRestingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker toggles. When it opens, the active mode is highlighted in green from
                // collectState: 0 or 5 → resting, 2 → Holter, 3 or 7 → monitor; any other state
                // keeps the previous colours.
                if (switchHolterRestingGroup.getVisibility() == View.VISIBLE) {
                    switchHolterRestingGroup.setVisibility(View.GONE);
                } else if (switchHolterRestingGroup.getVisibility() == View.GONE) {
                    // 显示切换模式界面
                    switchHolterRestingGroup.setVisibility(View.VISIBLE);

                    // 根据当前的采集阶段  告诉用户正在使用哪种模式
                    if (collectState == 0 || collectState == 5) { // 普通采集
                        restingModeText.setTextColor(Color.parseColor("#79D47F"));
                        monitorModeText.setTextColor(Color.parseColor("#595959"));
                        holterModeText.setTextColor(Color.parseColor("#595959"));
                    } else if (collectState == 2) { // Holter采集
                        restingModeText.setTextColor(Color.parseColor("#595959"));
                        monitorModeText.setTextColor(Color.parseColor("#595959"));
                        holterModeText.setTextColor(Color.parseColor("#79D47F"));
                    } else if (collectState == 3 || collectState == 7) { // 监测采集
                        restingModeText.setTextColor(Color.parseColor("#595959"));
                        monitorModeText.setTextColor(Color.parseColor("#79D47F"));
                        holterModeText.setTextColor(Color.parseColor("#595959"));
                    }

                    // 观察模式下隐藏监测模式按钮
                    if ("1".equals(ECGGlobalSettings.getObserverMode())) {
                        monitorModeText.setVisibility(View.GONE);
                    } else {
                        monitorModeText.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // 切换至普通模式
        this.restingModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode buttons act only while the picker is open, and then close it. The target
                // state depends on observer mode: "1" → state 5 with the timer view, "0" → state 0
                // with the normal view; any other value only closes the panel.
                if (switchHolterRestingGroup.getVisibility() == View.VISIBLE) {
                    switchHolterRestingGroup.setVisibility(View.GONE);

                    if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectState = 5;
                        showObserverState();
                    } else if ("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectState = 0;
                        showNormalState();
                    }
                }
            }
        });

        // 切换至动态心电模式
        this.holterModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("blb", "----version msg:" + CollectController.checkVersion(BluetoothConfig.versionMessage));
                if (switchHolterRestingGroup.getVisibility() == View.VISIBLE) {
                    switchHolterRestingGroup.setVisibility(View.GONE);

                    // Holter mode is entered without any device check; the version and battery
                    // checks run when the capture button is tapped in state 2.
                    collectState = 2;

                    // 显示心电Holter模式
                    showHolterState();
                }
            }
        });

        // 切换至监测模式
        this.monitorModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchHolterRestingGroup.getVisibility() == View.VISIBLE) {
                    switchHolterRestingGroup.setVisibility(View.GONE);

                    // Monitor maps to state 7 (timed view) in observer mode "1" and to state 3
                    // (abnormal capture) in observer mode "0".
                    if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectState = 7;
                        showMonitorState();
                    } else if ("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectState = 3;
                        showAbnormalState();
                    }
                }
            }
        });

        // 设备不支持采集动态心电对话框
        bleUnsupportedDialog = new SelfDialogs(this, false);
        bleUnsupportedDialog.setMessage("设备不支持采集动态心电");
        bleUnsupportedDialog.setOptions(false,
                null, false, null,
                true, "请更换设备，或联系客服 400-000-0000 购买新的设备。");
        bleUnsupportedDialog.setCommitButton("我知道了", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                bleUnsupportedDialog.cancel();
            }
        });

        // 开始Holter采集对话框
        holterStartDialog = new SelfDialogs(this, false);
        // Opened from the Holter notice dialog; its start button builds the device record from
        // holterUserInfo rather than from a form.
        holterStartDialog.setMessage("采集动态心电");
        holterStartDialog.setOptions(false,
                null, false,
                null, false, null);
        holterStartDialog.setCommitButton("开始采集", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // 关闭对话框
                holterStartDialog.cancel();
                // 向底层提交holter采集命令
                PersonInfoFor24Hours info = new PersonInfoFor24Hours();

                // Sex "1" becomes 1 and anything else 0. A birthday like "yyyy-MM-dd" split on "-"
                // gives year − 1900, month and day. The default empty birthday splits into one
                // element, so the birth fields keep their defaults.
                info.setName(holterUserInfo.getUserName());
                info.setSex((byte)
                        (holterUserInfo.getSex().equalsIgnoreCase("1") ? 1 : 0));
                String[] birthDay = holterUserInfo.getBirthday().split("-");
                if (birthDay != null && birthDay.length >= 3) {
                    info.setBirthYear((byte) (Integer.valueOf(birthDay[0]) - 1900));
                    info.setBirthMonth(Byte.valueOf(birthDay[1]));
                    info.setBirthDay(Byte.valueOf(birthDay[2]));
                }

                Calendar now = Calendar.getInstance();
                // The current time is stored as year − 1980, the month made 1-based by adding 1,
                // and day, hour, minute and second as bytes, matching the single-byte fields of
                // the frame.
                info.setYear((byte) (now.get(Calendar.YEAR) - 1980));
                info.setMonth((byte) (now.get(Calendar.MONTH) + 1));
                info.setDay((byte) (now.get(Calendar.DAY_OF_MONTH)));
                info.setHour((byte) (now.get(Calendar.HOUR_OF_DAY)));
                info.setMinute((byte) (now.get(Calendar.MINUTE)));
                info.setSecond((byte) (now.get(Calendar.SECOND)));

                // startHolter receives the record; encodeUserInfo afterwards only produces the hex
                // text for the log.
                collectController.startHolter(info);

                Log.i("blb", "generate result info:" + encodeUserInfo(info));
            }
        });

        // 初始化动态心电采集提示
        holterNoticeDialog = new Dialog(EcgCollectActivity.this,
                this.getResources().getIdentifier("wr_common_dialog", "style", this.getPackageName()));
        // The title, body and button are looked up by name inside the dialog's own layout, so
        // those ids must exist in wr_holter_notice.
        holterNoticeDialog.setContentView(this.getResources().getIdentifier("wr_holter_notice", "layout", this.getPackageName()));

        // 标题
        TextView messageTitleText = (TextView) holterNoticeDialog.findViewById(
                this.getResources().getIdentifier("wr_message_title", "id", this.getPackageName()));
        // 内容
        TextView contentText = (TextView) holterNoticeDialog.findViewById(
                this.getResources().getIdentifier("wr_notice_center_content", "id", this.getPackageName()));
        // 按钮
        Button confirmButton = (Button) holterNoticeDialog.findViewById(
                this.getResources().getIdentifier("wr_btn_confirm", "id", this.getPackageName()));

        messageTitleText.setText("动态心电记录仪使用注意事项");
        contentText.setText(this.getResources().getString(R.string.wr_holter_notice_detail));
        confirmButton.setText("我知道了");
        // Closing the notice opens the start dialog and then fills in its user line. The order
        // matters because updateUserBasicInfoText does nothing unless holterStartDialog is
        // showing.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭对话框
                holterNoticeDialog.cancel();

                // 显示开始Holter采集对话框
                holterStartDialog.show();

                updateUserBasicInfoText();
            }
        });

        // 电池电量不足告警
        batteryWarningDialog = new TitleContentYesNoDialog(EcgCollectActivity.this, R.style.Wr_MyDialog);
        batteryWarningDialog.setTextColor("#7AD07F");
        batteryWarningDialog.setTitleText("电池电量不足");
        batteryWarningDialog.setContent("请更换为全新的7号干性电池，推荐品牌：南孚，超霸，松下，金霸王等。如不更换，可能导致无法采集足够24小时的心电数据。");
        // The commit button is labelled to cancel the start and only closes the dialog; the cancel
        // button continues and opens the registration dialog, just as a full battery would.
        batteryWarningDialog.setCommitButton("取消启动", new TitleContentYesNoDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                batteryWarningDialog.cancel();
            }
        });
        batteryWarningDialog.setCancelButton("继续启动", new TitleContentYesNoDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                // 点击电池电量不足的对话框的“继续启动”，显示注册界面
                batteryWarningDialog.cancel();
                holterUserInfoDialog.show();
            }
        });

        // 初始化Holter注册界面
        holterUserInfoDialog = new HolterUserInfoDialog(EcgCollectActivity.this, R.style.Wr_MyDialog);
        holterUserInfoDialog.setLeftListener(new HolterUserInfoDialog.LeftTvEvent() {
            @Override
            public void leftTvEvent() {
                holterUserInfoDialog.cancel();
            }
        });

        // 点击开始Holter，通过CollectController将Holter注册信息发送给采集仪
        holterUserInfoDialog.setRightListener(new HolterUserInfoDialog.RightTvEvent() {
            @Override
            public void rightTvEvent(String name, String sex, String age) {
                // Builds the record from the form instead of holterUserInfo. age must be a decimal
                // integer string, since Integer.parseInt throws otherwise. The birth date becomes
                // January 1 of the current year minus age, stored as that year minus 1900.
                holterUserInfoDialog.cancel();

                // 向底层提交holter采集命令
                PersonInfoFor24Hours infor24Hours = new PersonInfoFor24Hours();
                infor24Hours.setName(name);
                infor24Hours.setSex((byte)
                        (sex.equalsIgnoreCase("1") ? 1 : 0));

                Calendar now = Calendar.getInstance();
                infor24Hours.setYear((byte) (now.get(Calendar.YEAR) - 1980));
                infor24Hours.setMonth((byte) (now.get(Calendar.MONTH) + 1));
                infor24Hours.setDay((byte) (now.get(Calendar.DAY_OF_MONTH)));
                infor24Hours.setHour((byte) (now.get(Calendar.HOUR_OF_DAY)));
                infor24Hours.setMinute((byte) (now.get(Calendar.MINUTE)));
                infor24Hours.setSecond((byte) (now.get(Calendar.SECOND)));
                // 出生年份按年龄推算，月日取1月1日
                infor24Hours.setBirthYear((byte) (now.get(Calendar.YEAR) - Integer.parseInt(age) - 1900));
                infor24Hours.setBirthMonth((byte) (1));
                infor24Hours.setBirthDay((byte) (1));

                // 提交注册信息
                collectController.startHolter(infor24Hours);

                // holterStarted is set as soon as the record is handed over, before onHolterResult
                // reports back; a disconnect in between is therefore handled as a Holter start.
                holterStarted = true;

                Log.i("blb", "holter name sex, age:" + name + ", " + sex + ", " + age);

            }
        });

        // 电池电量检查界面
        powerLowDialog = new SelfDialogs(EcgCollectActivity.this, true);
        powerLowDialog.setMessage("电池电量不足");
        powerLowDialog.setOptions(false, null, false, null,
                true, this.getResources().getString(R.string.wr_power_not_enough));
        powerLowDialog.setCommitButton("取消启动", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                powerLowDialog.cancel();
            }
        });
        // Continuing shows the Holter notice dialog and then widens its window to the full width
        // with 10-pixel side padding; the window attributes are set after show().
        powerLowDialog.setCancelButton("继续启动", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                powerLowDialog.cancel();
                // 显示Holter使用注意事项
                holterNoticeDialog.show();

                Window window = holterNoticeDialog.getWindow();
                window.getDecorView().setPadding(10, 0, 10, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }
        });

        // Initial state: the connecting message is shown, and both the capture button and the mode
        // switch stay disabled until onSegmentProgress reaches 5.
        showConnectingStatus("设备连接中...");
        this.switchHolterRestingImage.setEnabled(false);
        this.digestPictureText.setEnabled(false);

        // Shown by showDeviceErrorDialog when message 302 arrives before any progress;
        // acknowledging it finishes the activity.
        heartDeviceErrorDialog = new SelfDialogs(EcgCollectActivity.this, false);
        heartDeviceErrorDialog.setOptions(false,
                null, false, null, false, null);
        heartDeviceErrorDialog.setMessage("心电设备异常，请重新连接！");
        heartDeviceErrorDialog.setCommitButton("我知道了", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                heartDeviceErrorDialog.dismiss();
                finish();
            }
        });

        // 监听蓝牙开关状态变化
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // The receiver is registered last, after every dialog it may show has been created;
        // onDestroy unregisters it.
        registerReceiver(bluetoothStateReceiver, stateFilter);
    }

    /**
     * 显示正在连接的通知
     * @param msg 通知内容
     */
    private void showConnectingStatus(String msg) {

        // 改变按钮图标
        digestPictureText.setBackgroundResource(R.mipmap.icon_caiji_star);

        // 显示底部通知
        this.bottomNotifyMsgGroup.setVisibility(View.VISIBLE);

        // Every capture panel is hidden, including the timed one, and the message appears in the
        // bottom bar.
        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.GONE);
        this.ecgHolterGroup.setVisibility(View.GONE);

        this.catchExceptionGroup.setVisibility(View.GONE);

        // 修改通知消息
        this.bottomNotifyMsgText.setText(msg);

        factoryModeGroup.setVisibility(View.GONE);
    }

    /**
     * 显示计时采集界面
     * @param time 计时文本
     */
    private void showFactoryMode(String time) {
        // Shows only the timed panel with the running time. Making countTimerEcgText VISIBLE here
        // is what lets onSegmentProgress keep updating it and auto-stop.
        digestPictureText.setBackgroundResource(R.mipmap.icon_caiji_factory_stop);
        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.GONE);
        this.ecgHolterGroup.setVisibility(View.GONE);
        this.catchExceptionGroup.setVisibility(View.GONE);
        this.bottomNotifyMsgGroup.setVisibility(View.GONE);
        factoryModeGroup.setVisibility(View.VISIBLE);
        this.countTimerEcgText.setText(time);
        this.countTimerEcgText.setVisibility(View.VISIBLE);
        this.factoryTimerPreCollectText.setVisibility(View.VISIBLE);
        this.factoryModeNoticeText.setVisibility(View.GONE);
        this.factoryModeNoticeText.setText("普通模式");
        if (switchHolterRestingGroup.getVisibility() == View.VISIBLE) {
            switchHolterRestingGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Set from the "ecgMode" extra, with an absent or empty value becoming "0". The value "1"
     * locks the screen in checkUserInfoAndStart and can select arg1 3 in notifyResponse.
     */
    private String ecgMode = "0";

    /**
     * 读取Intent extras
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        // device_mac_list feeds setHolterEvents, ecg_user_info is validated and forwarded to the
        // upload screens, and ecg_holter_user_info fills the Holter start dialog.
        this.deviceMacList = intent.getStringArrayListExtra("device_mac_list");
        this.ecgUserInfo = (EcgUserInfo) intent.getSerializableExtra("ecg_user_info");
        this.holterUserInfo = (HolterUserInfo) intent.getSerializableExtra("ecg_holter_user_info");
        ecgMode = intent.getStringExtra("ecgMode");

        if (TextUtils.isEmpty(ecgMode))
            ecgMode = "0";
        Log.v("tag--ecgmode", ecgMode);

        // holter动态心电
        if (holterUserInfo == null) {
            holterUserInfo = new HolterUserInfo();
            holterUserInfo.setUserName("");
            holterUserInfo.setSex("1");// 男性
            holterUserInfo.setBirthday("");
        }
    }

    /**
     * 在Holter开始对话框中显示用户基本信息
     */
    private void updateUserBasicInfoText() {
        // Posted to the UI thread; it does nothing unless holterStartDialog is showing and its
        // wr_selectUserBasicInfo group is VISIBLE.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 获取选中的用户信息界面
                if (holterStartDialog == null ||
                        !(holterStartDialog.isShowing())) {
                    return;
                }
                int id = getResources().getIdentifier("wr_selectUserBasicInfo",
                        "id", getPackageName());

                ViewGroup vg = (ViewGroup) holterStartDialog.findViewById(id);
                if (vg.getVisibility() == View.VISIBLE) {
                    id = getResources().getIdentifier("wr_selectedUserInfoText",
                            "id", getPackageName());

                    TextView textView = (TextView) holterStartDialog.findViewById(id);
                    try {

                        // Shows name, sex (1 → 男, otherwise 女) and age. An unparseable birthday
                        // makes parseBirthday return null, getAge then throws, and the catch shows
                        // only name and sex; a future birthday ends the same way.
                        textView.setText(
                                holterUserInfo.getUserName() + ", " +
                                        (holterUserInfo.getSex().equalsIgnoreCase("1") ? "男" : "女") + ", " +
                                        getAge(parseBirthday(holterUserInfo.getBirthday()))
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                        textView.setText(
                                holterUserInfo.getUserName() + ", " + (!holterUserInfo.getSex().equalsIgnoreCase("1") ? "女" : "男")
                        );
                    }
                }
            }
        });
    }

    /**
     * 完结采集
     */
    private void finishCollection() {
        // 停止采集
        if (collectController != null) {
            // The controller is stopped and set to null, so onDestroy and onBackPressed later skip
            // stopCollect.
            collectController.stopCollect();
            collectController = null;
        }

        // 复制采集结果
        ArrayList<ECGData> reusltList = new ArrayList<>();
        // ecgDataList is copied before it is cleared, so the intent keeps every entry.
        for (int i = 0; i < ecgDataList.size(); i++) {
            reusltList.add(ecgDataList.get(i));
        }
        // resultIntent is filled on every path, but only the two setResult paths return it to the
        // caller.
        resultIntent.putParcelableArrayListExtra("ecg_finish_data_list", reusltList);
        ecgDataList.clear();

        Log.i("blb", "result array size:" + reusltList.size() + ", source size:" + ecgDataList.size());

        SpannableString binSpanText = new SpannableString("(0)");
        // Resets the counter to "(0)", with the span 1–2 colouring the digit.
        binSpanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F50")), 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        this.ecgBinFileCountText.setText(binSpanText);

        // Three exits: no user info → result 126 and finish after 200 ms; files collected →
        // EcgUploadActivity with user info and list, finish after 100 ms; no files → result 126,
        // finish after 200 ms.
        if (this.ecgUserInfo == null) {
            setResult(126, resultIntent);

            // 延迟销毁采集界面
            finishHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);

        } else if (reusltList.size() != 0) {
            Intent intent = new Intent(EcgCollectActivity.this, EcgUploadActivity.class);
            intent.putExtra("ecg_user_info", ecgUserInfo);
            intent.putParcelableArrayListExtra("ecg_finish_data_list", reusltList);
            startActivity(intent);

            // 延迟销毁采集界面
            finishHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);

        } else {
            setResult(126, resultIntent);

            // 延迟销毁采集界面
            finishHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        }
    }

    /**
     * Handles only message 123, which onBackPressed sends; the delayed finish Runnables elsewhere
     * are also posted through it.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 123) {
                finish();
            }
        }
    };

    /**
     * 采集完成时返回的Intent
     */
    private Intent resultIntent = new Intent();

    /**
     * 显示普通采集初始状态
     */
    private void showNormalState() {
        digestPictureText.setBackgroundResource(R.mipmap.icon_caiji_star);

        this.collectDataGroup.setVisibility(View.VISIBLE);

        this.ecgCollectingGroup.setVisibility(View.GONE);

        this.ecgHolterGroup.setVisibility(View.GONE);
        this.catchExceptionGroup.setVisibility(View.GONE);

        this.bottomNotifyMsgGroup.setVisibility(View.GONE);

        factoryModeGroup.setVisibility(View.GONE);

        // Counts files whose type is "0". With any, the count shows as "( n )" with the span from
        // 1 to length − 1: n = 3 gives "( 3 )" and the span 1–4 covers " 3 ", and the finish
        // button appears. With none, the plain notice shows instead.
        if (ecgDataList.size() != 0) {
            int count = 0;
            for (int i = 0; i < ecgDataList.size(); i++) {
                // 统计普通采集的文件数量
                if (ecgDataList.get(i).getEcgFileType().equalsIgnoreCase("0")) {
                    count++;
                }
            }
            if (count != 0) {
                // 如果采集到的文件数大于0，则显示数据通知
                this.collectDataNoticeText.setVisibility(View.GONE);
                this.collectDataNoticeGroup.setVisibility(View.VISIBLE);
                this.collectEcgActionButton.setVisibility(View.VISIBLE);

                SpannableString binSpanText = new SpannableString("( " + count + " )");
                binSpanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFB700")), 1, binSpanText.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                binSpanText.setSpan(new RelativeSizeSpan(1.25f), 1, binSpanText.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                this.ecgBinFileCountText.setText(binSpanText);

                return;
            }
        }

        // 如果采集到的文件数等于0，则显示普通通知
        this.collectDataNoticeText.setVisibility(View.VISIBLE);
        this.collectDataNoticeGroup.setVisibility(View.GONE);
        this.collectEcgActionButton.setVisibility(View.GONE);
    }

    /**
     * 显示采集中的状态
     */
    private void showCollectingState() {
        // Only the recording panel is shown with the stop icon, and the mode picker is closed if
        // it is open.
        digestPictureText.setBackgroundResource(R.mipmap.icon_caiji_unstar);
        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.VISIBLE);
        this.ecgHolterGroup.setVisibility(View.GONE);
        this.catchExceptionGroup.setVisibility(View.GONE);
        this.bottomNotifyMsgGroup.setVisibility(View.GONE);
        factoryModeGroup.setVisibility(View.GONE);
        if (switchHolterRestingGroup.getVisibility()
                == View.VISIBLE) {
            switchHolterRestingGroup.setVisibility(View.GONE);
        }
    }

    /**
     * 显示异常采集状态
     */
    private void showAbnormalState() {

        // 改变按钮图标
        digestPictureText.setBackgroundResource(R.mipmap.icon_caiji_abnormal);

        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.GONE);
        this.ecgHolterGroup.setVisibility(View.GONE);
        this.catchExceptionGroup.setVisibility(View.VISIBLE);
        this.bottomNotifyMsgGroup.setVisibility(View.GONE);

        factoryModeGroup.setVisibility(View.GONE);

        // Same counting as the normal view but for type "1" files; with none, the plain abnormal
        // notice shows and the finish button is hidden.
        if (ecgDataList.size() != 0){
            // 统计异常采集的文件数量
            int count = 0;
            for (int i = 0; i < ecgDataList.size(); i++) {

                if (ecgDataList.get(i).getEcgFileType().equalsIgnoreCase("1")) {
                    count++;
                }
            }

            if (count != 0) {
                // 如果采集到的文件数大于0，则显示数据通知
                this.collectExceptionText.setVisibility(View.GONE);
                this.exceptionGroup.setVisibility(View.VISIBLE);
                this.collectEcgExceptionActionButton.setVisibility(View.VISIBLE);

                SpannableString binSpanText = new SpannableString("( " + count + " )");
                binSpanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFB700")), 1, binSpanText.length()-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                binSpanText.setSpan(new RelativeSizeSpan(1.25f), 1, binSpanText.length()-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                this.ecgBinExceptionFileCountText.setText(binSpanText);
                return;
            }
        }

        // 没有异常采集文件
        this.collectExceptionText.setVisibility(View.VISIBLE);
        this.exceptionGroup.setVisibility(View.GONE);
        this.collectEcgExceptionActionButton.setVisibility(View.GONE);
    }

    /**
     * 显示Holter状态
     */
    private void showHolterState() {
        // 改变按钮图标
        digestPictureText.setBackgroundResource(R.mipmap.icon_holter_star);

        // Only the Holter panel is shown, with the Holter start icon on the capture button.
        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.GONE);
        this.ecgHolterGroup.setVisibility(View.VISIBLE);
        this.catchExceptionGroup.setVisibility(View.GONE);


        this.bottomNotifyMsgGroup.setVisibility(View.GONE);

        factoryModeGroup.setVisibility(View.GONE);
    }

    /**
     * 观察者模式
     */
    private void showObserverState() {

        // The timer panel is visible, but the clock is hidden and reset to "00:00:00", so
        // onSegmentProgress won't advance it until showFactoryMode runs.
        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.GONE);
        this.ecgHolterGroup.setVisibility(View.GONE);

        this.catchExceptionGroup.setVisibility(View.GONE);

        this.bottomNotifyMsgGroup.setVisibility(View.GONE);

        factoryModeGroup.setVisibility(View.VISIBLE);

        this.factoryTimerPreCollectText.setVisibility(View.GONE);
        this.countTimerEcgText.setText("00:00:00");
        this.countTimerEcgText.setVisibility(View.GONE);

        this.factoryModeNoticeText.setVisibility(View.VISIBLE);
        this.factoryModeNoticeText.setText("普通模式");

        // 改变按钮图标
        digestPictureText.setBackgroundResource(R.mipmap.icon_caiji_star);
    }

    /**
     * Like the observer idle view, but the mode switch is also disabled and made unclickable and
     * the capture button is hidden, so no recording can be started from this screen.
     */
    private void showObserverLocked(){
        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.GONE);
        this.ecgHolterGroup.setVisibility(View.GONE);

        this.catchExceptionGroup.setVisibility(View.GONE);

        this.bottomNotifyMsgGroup.setVisibility(View.GONE);

        this.switchHolterRestingImage.setEnabled(false);
        this.switchHolterRestingImage.setClickable(false);

        factoryModeGroup.setVisibility(View.VISIBLE);

        this.factoryTimerPreCollectText.setVisibility(View.GONE);
        this.countTimerEcgText.setText("00:00:00");
        this.countTimerEcgText.setVisibility(View.GONE);

        this.factoryModeNoticeText.setVisibility(View.VISIBLE);
        this.factoryModeNoticeText.setText("普通模式");

        // 隐藏采集按钮
        digestPictureText.setVisibility(View.GONE);
    }

    /**
     * 显示监测模式
     */
    private void showMonitorState() {

        // Same timed panel as observer idle, labelled "监测模式" and using the abnormal-style capture
        // icon.
        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.GONE);
        this.ecgHolterGroup.setVisibility(View.GONE);

        this.catchExceptionGroup.setVisibility(View.GONE);

        this.bottomNotifyMsgGroup.setVisibility(View.GONE);

        factoryModeGroup.setVisibility(View.VISIBLE);
        factoryModeNoticeText.setVisibility(View.VISIBLE);
        factoryModeNoticeText.setText("监测模式");

        this.factoryTimerPreCollectText.setVisibility(View.GONE);
        this.countTimerEcgText.setText("00:00:00");
        this.countTimerEcgText.setVisibility(View.GONE);

        // 改变按钮图标
        digestPictureText.setBackgroundResource(R.mipmap.icon_caiji_abnormal);
    }

    /**
     * 初始化界面，蓝牙已打开则开始采集，否则请求打开蓝牙
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, otherwise the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Log.i("blb", "-------get package name:" + this.getPackageName());
        this.setContentView(this.getResources().getIdentifier("digest_activity_main", "layout", this.getPackageName()));
        // bindViews needs the inflated layout, and it creates every dialog and the receiver, so it
        // runs before any path that could show them.
        this.bindViews();


        // The extras are read before initCollectController, which passes deviceMacList on to the
        // controller.
        this.readIntentExtras();

        // With Bluetooth enabled, collection starts at once. Otherwise the system prompt is shown,
        // and onActivityResult or the STATE_ON broadcast, whichever comes first, builds the
        // controller.
        if (isBluetoothEnabled()) {
            this.initCollectController();
            this.notifyResponse(new ServerResponseResult() {
                @Override
                public boolean responseResult(boolean result, String error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    return true;
                }
            });
        } else {
            Intent btIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(btIntent, requestCodeBluetooth);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        // This overload only forwards to the framework; layout and collection setup are in the
        // one-argument onCreate.
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK builds the controller unless the receiver already did; RESULT_CANCELED shows a
        // toast and closes the screen.
        if (requestCode == requestCodeBluetooth) {
            Log.i("blb", "click result code:" + resultCode);
            switch (resultCode) {
                case Activity.RESULT_OK: { // 点击了允许按钮
                    Log.i("blb", "click ok bt:" + BluetoothAdapter.getDefaultAdapter().isEnabled());
                    if (collectController != null) {
                        break;
                    }
                    initCollectController();
                    notifyResponse(new ServerResponseResult() {
                        @Override
                        public boolean responseResult(boolean result, String error) {
                            Log.i("blb", "response1:");

                            return true;
                        }
                    });
                }
                break;
                case Activity.RESULT_CANCELED: {
                    //点击取消按钮
                    Log.i("blb", "click cancel bt");
                    Toast.makeText(this, "权限被拒绝，请您在设置中手动打开", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
        }
    }

    /**
     * 采集进行中时不响应返回键，否则停止采集并延迟销毁
     */
    @Override
    public void onBackPressed() {
        Log.i("blb", "-----back pressed");
        // Active recordings (states 1, 4, 6 and 8) swallow the back key. Otherwise the default
        // handling runs, collection stops, and message 123 asks finishHandler to call finish again
        // 300 ms later.
        if (collectState == 1 ||
                collectState == 4 || collectState == 6 ||
                collectState == 8) {
            return;
        }
        super.onBackPressed();
        if (collectController != null) {
            collectController.stopCollect();
            collectController = null;
        }

        this.finishHandler.sendEmptyMessageDelayed(123, 300);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 连接成功后根据服务器响应结果刷新界面
    public void refreshAfterConnect() {
        // resultCode 1 → normal idle (state 0) with the scanning icon; 0 → switches the global
        // observer setting to "1" and opens observer idle (state 5); any other code changes
        // nothing.
        Log.v("ConnectedSucRefreshView", "mCollectPicFlag--->" + collectState + "---resultCode" + resultCode);
        if (1 == resultCode) {
            collectState = 0;
            showNormalState();
            Drawable drawable = EcgCollectActivity.this.getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
            bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            Log.i("blb", "start normal");
        } else if (resultCode == 0) {
            // 进入观察模式
            ECGGlobalSettings.setObserverMode("1");
            collectState = 5;
            showObserverState();
        }
    }

    /**
     * 销毁时停止采集并注销广播
     */
    @Override
    protected void onDestroy() {
        // Stops the controller if it is still set, drops pending 302 messages so no error dialog
        // follows, and unregisters inside a try because unregistering a receiver that isn't
        // registered throws.
        super.onDestroy();

        // 强制停止采集命令
        if (collectController != null) {

            collectController.stopCollect();

        }

        // 移除设备异常消息
        if (responseHandler.hasMessages(302)){
            responseHandler.removeMessages(302);
        }

        try {
            unregisterReceiver(bluetoothStateReceiver);
        } catch (Exception e) {
            Log.i("blb", "unregister receiver error");
        }
    }


    /**
     * Loops until interrupted. Every second it formats the time since
     * outerActivity.startTimeMillis, plus a fixed constant, as HH:mm:ss and posts it as message
     * 311; uiHandler shows it only while this thread is refreshTimer. outerActivity must be set
     * before start().
     */
    class TimerThread extends Thread {

        EcgCollectActivity outerActivity;

        @Override
        public void run() {
            super.run();

            try {
                while (true) {
                    Thread.sleep(1000);

                    CharSequence timeStr = DateFormat.format("HH:mm:ss", (System.currentTimeMillis() -
                            outerActivity.startTimeMillis + 57600000L));

                    Message message = outerActivity.uiHandler.obtainMessage();
                    message.what = 311;
                    message.obj = timeStr;
                    outerActivity.uiHandler.sendMessage(message);

                    Log.i("blb", "run refresh timer thread");
                }
            } catch (InterruptedException e) {

                // An interrupt is the only way out of the loop.
                Log.i("blb", "------timer refresh interrupted");
            }
        }
    }

    // 设备已有数据时不提示异常
    private void showDeviceErrorDialog() {
        // Once any progress has arrived (bufferedCount > 0), a device-error message is ignored.
        // Otherwise the loading dialog is cancelled and the error dialog, whose button closes the
        // activity, is shown.
        if (bufferedCount > 0)
            return;
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.cancel();
        }
        heartDeviceErrorDialog.show();
    }

    /**
     * Parses "yyyy-MM-dd" text. Any failure, including null input, returns null, and getAge then
     * throws on that null.
     */
    public Date parseBirthday(String birthday){
        Date date = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            date = simpleDateFormat.parse(birthday);

        } catch (Exception e) {

            date = null;
        }
        return date;
    }

}
