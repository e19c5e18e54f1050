/*
 * Runs a firmware upgrade for a Bluetooth ECG recorder over a socket stream, driven by device
 * replies and by server data. connect registers an ACL connect/disconnect receiver and opens the
 * socket streams. When the chosen address connects, sendVersionQuery starts a CaptureThread. That
 * thread hands incoming bytes to one of four readers, picked by the shared mode field (6 version,
 * 4 status, 7 switch result, 5 upgrade); each reader moves the flow on by sending the next command
 * or changing mode. The status reply leads to checkVersionOnline, whose verdict picks a dialog,
 * then a download, then sendUpgradeStart, after which device replies and Handler messages push
 * 128-byte packets. Streams, mode, packetIndex and the dialog fields are shared between the
 * capture, timer, network and UI threads.
 */
package com.symetia.ecg.axd.lib.upgrade.tools;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.btTools.BluetoothConnector;
import com.symetia.ecg.axd.lib.settings.ServerUrls;
import com.symetia.ecg.axd.lib.upgrade.views.CustomDownLoadDialog;
import com.symetia.ecg.axd.lib.upgrade.views.SelfDialogMix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class BluetoothUpgrader {

    /**
     * MAC address set by connect; the receiver compares ACL-connected devices to it, and
     * connectSocket does nothing when it is null.
     */
    private String deviceAddress = null;
    /**
     * Static, so one socket is shared by every instance; set by connectSocket and reset to null by
     * closeConnections and releaseResources.
     */
    public static BluetoothConnector.BluetoothSocketWrapper socket = null;
    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * Taken from the socket by openStreams and read only by CaptureThread; set back to null on
     * close.
     */
    private InputStream inputStream = null;
    /**
     * Written by every send method and timer task; set back to null by closeConnections and
     * releaseResources.
     */
    private OutputStream outputStream = null;
    /**
     * Built in setupBluetooth, registered in connect and unregistered in releaseResources.
     */
    public BroadcastReceiver bluetoothReceiver;

    private String logTag = "UpgradeDeviceVersion";

    /**
     * Loop flag for CaptureThread. It is set true just before a thread starts and cleared only by
     * releaseResources; a read exception is the other way the loop ends.
     */
    private boolean capturing;

    private CaptureThread captureThread;

    /**
     * Index of the next data packet to send. It goes up only after a successful packet write, is
     * reset to 0 in sendUpgradeStart, and also feeds the progress bar.
     */
    private int packetIndex = 0;

    private Context appContext;

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that built this object; all delayed protocol steps pass through it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 0xa5 sends the packet numbered by arg1, 0xa6 does nothing, 0xa7 sends the end byte,
            // 0xa8 sends the switch command and shows the disconnect dialog, 0xa9 sends the switch
            // command only.
            switch (msg.what) {
                case 0xa5:
                    int index = msg.arg1;
                    sendPacket(index);
                    break;
                case 0xa6:
                    break;
                case 0xa7:
                    sendUpgradeEnd();
                    break;
                case 0xa8:
                    sendSwitchCommandAndDisconnect();
                    break;
                case 0xa9:
                    sendSwitchCommand2();
                    break;
            }
        }
    };

    /**
     * 0 until a version reply is parsed; 1 when its third byte is 0xaa, 2 when it is 0x86. The
     * status query, upgrade start and switch scheduling act only for type 2.
     */
    private int deviceType = 0;

    /**
     * Makes sendUpgradeEnd write its byte once per upgrade; sendUpgradeStart resets it.
     */
    private boolean endSent = false;
    /**
     * Lets only the first reply that begins with 0x43 start the packet transfer; reset in
     * sendUpgradeStart.
     */
    private boolean ackSent;
    /**
     * Cycles 1, 2→0 on each 8b 01 8a 00 match in readUpgradeResponse, so only odd-numbered matches
     * schedule a resend of cmdBuffer.
     */
    private int ackMatchCount = 0;

    /**
     * Whole downloaded file, sized from input.available(); sendPacket slices it into 128-byte
     * chunks.
     */
    private byte[] binData;
    private int binLength;
    /**
     * Set by the download thread and read by sendUpgradeStart to find the file under
     * filesDir/doctor.
     */
    private String binFileName;
    /**
     * 15-byte upgrade start frame. It is filled in sendUpgradeStart and written again by the timer
     * in readUpgradeResponse, so it must stay unchanged while an upgrade runs.
     */
    private byte[] cmdBuffer = new byte[15];

    /**
     * Parsed from the version reply, or set to 2.11 by one status-reply branch; passed to
     * checkVersionOnline.
     */
    private float deviceVersion;

    private CustomDownLoadDialog downloadDialog;

    /**
     * Dialogs are kept in fields so the disconnect receiver can cancel whichever one is showing.
     */
    SelfDialogMix upgradeLaterDialog;

    private CustomDownLoadDialog installDialog;
    private CustomDownLoadDialog disconnectDialog;
    private CustomDownLoadDialog unsupportedDialog;
    private CustomDownLoadDialog readyDialog;
    private CustomDownLoadDialog latestVersionDialog;
    private CustomDownLoadDialog openingDialog;
    private SelfDialogMix errorDialog;

    private ProgressBar progressBar;

    /**
     * Chosen by readDeviceStatus; when false, readUpgradeResponse does not schedule the
     * start-frame resend.
     */
    private boolean timerEnabled = true;

    /**
     * Selects which reader CaptureThread calls for each batch of bytes: 4 status, 5 upgrade, 6
     * version, 7 switch result; other values read nothing.
     */
    private int mode;

    /**
     * Set only by connect, so connect must run before any method that shows a dialog.
     */
    Activity activity;

    SelfDialogMix upgradeDialog;


    /**
     * Keeps only the application context; the activity field stays null until connect.
     */
    public BluetoothUpgrader(Activity activity) {
        appContext = activity.getApplicationContext();
        this.initBluetooth();
    }

    /**
     * One thread serves every phase: it reads mode again on each pass, so changing mode switches
     * readers without restarting the thread.
     */
    class CaptureThread extends Thread {
        private int pollInterval = 50;

        public CaptureThread(int interval) {
            pollInterval = interval;
        }

        @Override
        public void run() {
            Log.w("loop", "enter capture thread");
            try {
                // The stream is captured once; the loop keeps reading this instance even if the
                // field is later replaced or cleared.
                InputStream input = BluetoothUpgrader.this.inputStream;
                if (input != null) {
                    while (capturing) {
                        try {
                            // Calling a reader only when bytes are available keeps its blocking
                            // read short; otherwise the loop sleeps 10 ms.
                            if (input.available() > 0) {
                                if(mode == 5) {
                                    readUpgradeResponse(input);
                                } else if (mode == 6) {
                                    readVersionInfo(input);
                                } else if (mode == 4) {
                                    readDeviceStatus(input);
                                } else if (mode == 7) {
                                    readResultMessage(input);
                                }
                            }else {
                                Thread.sleep(10);
                            }
                        } catch (Exception e) {
                            Log.e("blb", "-----exception read:" + e.getMessage());
                            e.printStackTrace();
                            // Any exception from a reader ends the loop and therefore the thread;
                            // sending on a later phase starts a new one if it is no longer alive.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a 133-byte packet: byte 0 is 0x01, byte 1 is index+1 cut to a byte, byte 2 its
     * bitwise complement, bytes 3–130 data, bytes 131–132 the CRC. For index 0, bytes 1 and 2 are
     * 0x01 and 0xFE.
     */
    private int sendPacket(int index) {
        byte[] packet = new byte[5 + 128];
        packet[0] = 0x01; // leading byte;
        int offset = 1;
        packet[offset] = (byte) (index + 1);
        packet[offset + 1] = (byte) ~packet[offset];

        Log.i("blb", "upgrade bytes data8");
        // Last partial chunk: with a 300-byte file and index 2, 384 > 300 and 256 < 300, so 44
        // bytes go to positions 3–46 and 47–130 are filled with 0x1a.
        if((index + 1) * 128 > binData.length  && index * 128 < binData.length) {
            System.arraycopy(binData, index * 128, packet, offset +2, binData.length - index * 128);
            for(int i = offset + 2 + binData.length - index * 128; i < packet.length - 2; i++) {
                packet[i] = 0x1a;
            }

            Log.i("blb", "upgrade bytes data1");
        } else if(index *128 >= binData.length) {
            handler.sendEmptyMessageDelayed(0xa7, 50);

            Log.i("blb", "upgrade bytes data2");
            // The handler ignores this return value; as a signed byte, packet[1] for index 127 is
            // -128, giving -127.
            return packet[1] + 1;
        }
        else if((index + 1) * 128 <= binData.length ){
            System.arraycopy(binData, index * 128, packet, offset +2 , 128);
            Log.i("blb", "upgrade bytes data3");
        }

        // CRC covers only the 128 data bytes at offset 3 and is stored high byte first.
        int result = crc16(packet, 3, 128);

        packet[packet.length - 2] = (byte)((result & 0xff00 ) >> 8);
        packet[packet.length - 1] =(byte)(result & 0x00ff );
        try {
            // On a failed write the install dialog closes, the connection is closed and
            // packetIndex stays unchanged.
            outputStream.write(packet);

            Log.i("blb", "upgrade bytes data10" + "write bin data to device successful");
        } catch (IOException e) {
            e.printStackTrace();

            Log.i("blb", "upgrade bytes data9" + "write bin data to device error");
            if(installDialog != null && installDialog.isShowing()) {
                installDialog.cancel();
            }
            closeConnections();
            return packet[1] + 1;
        }

        if(installDialog != null && installDialog.isShowing()) {
            progressBar = (ProgressBar) installDialog.findViewById(R.id.wr_download_processBar);

            // Runs later on the UI thread and reads packetIndex then, usually after the increment
            // below. For example, after packet 0 of a 300-byte file, 1*128/300 of a max of 100
            // gives 42.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    double progressValue = (double) packetIndex * 128 / (double)binData.length * progressBar.getMax();
                    progressBar.setProgress((int) (progressValue));

                    Log.i("blb", "progress value:" + (double) packetIndex * 128 / (double)binData.length * progressBar.getMax());
                }
            });


        }



        Log.i("blb", "---------upgrade bytes data4:" + toHexString(packet, packet.length));
        // The next reply starting with 0x06 sends this new index.
        packetIndex++;
        return packet[1] + 1;
    }

    /**
     * Byte-wise CRC-16, start value 0, 16 bits kept after each step: swap the two bytes, XOR in
     * the data byte, then apply three shift-XOR steps. A single byte 0x01 gives 0x1021 and a zero
     * length gives 0.
     */
    private static int crc16(byte[] data, int offset, int length) {
        int crc = 0;
        for(int i = offset; i < offset + length; i++) {
            int currentShift = crc &0xFFFF;
            crc = currentShift << 8 & 0xffff | (crc & 0xff00) >> 8;
            crc = crc ^ ( data[i] & 0xff);

            crc = crc & 0xffff;
            crc = crc ^ (crc & 0xff) >> 4;
            crc = crc & 0xffff;
            // << binds tighter than ^, so the 12-bit shift is XORed in and the bits above 16 are
            // dropped on the next line.
            crc = (crc ^ (crc & 0xffff) <<12);
            crc = crc & 0xffff;
            crc = crc ^ (crc & 0xff) << 5;

            crc = crc & 0xffff;

        }

        return crc;
    }

    /**
     * Lowercase, two digits per byte, no separators; e.g. {0x0a, 0xff} gives "0aff". The readers
     * match against lowercase literals, so the case matters. Returns null for a null or empty
     * array and "" for a negative length.
     */
    public static String toHexString(byte[] bytes, int length) {
        StringBuilder ret = new StringBuilder();
        String temp = "";
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < length ; i++) {

                int val = bytes[i] & 0xff;

                temp = Integer.toHexString(val);

                if (temp.length() < 2) {
                    ret.append(0);
                }
                ret.append(temp);
            }
            return ret.toString();
        }
        return null;
    }


    /**
     * Queries the server on a new thread and decides what to offer from currentVersion. Below 2.00
     * nothing happens; from 2.00 to below 3.00 the server list decides; from 3.00 to below 4.00
     * the latest-version dialog shows; 4.00 and above nothing. Network, JSON and number-parse
     * errors show the error dialog.
     */
    private void checkVersionOnline(final float currentVersion) {

        String url = ServerUrls.getDeviceVersionUrl();
        URL url1;
        try {
            // Built on the calling thread; a malformed URL is only printed and no dialog appears.
            url1 = new URL(url);
            Thread thread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    Log.i("blb", "into access server thread");

                    HttpURLConnection conn = null;
                    InputStream input = null;
                    try {
                        conn = (HttpURLConnection) url1.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        input = conn.getInputStream();
                        BufferedReader reader = null;
                        reader = new BufferedReader(new InputStreamReader(input));
                        StringBuilder sb = new StringBuilder();
                        String line = "";
                        // The whole body is joined into one string with line breaks dropped before
                        // JSON parsing.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        input.close();
                        Log.i("blb", "result string:" + sb + ", current version:" + currentVersion);
                        JSONObject versionJo = new JSONObject(sb.toString());
                        // A missing or non-zero code skips all handling.
                        if(versionJo.optInt("code") == 0) {
                            int binUpgradeParam = 0;
                            JSONArray ja = versionJo.getJSONArray("datas");
                            if(currentVersion < 2.00f) {

                            } else if(currentVersion < 3.00f) {
                                for(int i = 0; i < ja.length(); i++) {
                                    JSONObject object = ja.getJSONObject(i);
                                    float upgradeVersionName = Float.parseFloat(object.optString("version_name"));
                                    int keyInd = Integer.parseInt(object.optString("key_ind"));
                                    String upgradeUrl = object.optString("url");
                                    String description = object.optString("memo");

                                    // Only the first entry in the 2.x range is used, because of
                                    // the return below. With current 2.11, an entry 2.15 with
                                    // key_ind 1 gives 2; an entry 2.11 is not newer and gives 0. A
                                    // newer entry whose key_ind is neither 0 nor 1 also gives 0.
                                    if(upgradeVersionName >= 2.00f && upgradeVersionName < 3.00f) {
                                        if(currentVersion < upgradeVersionName) {
                                            if(keyInd == 0) {
                                                binUpgradeParam = 1; //upgrade optionally
                                                Log.i("blb", "not upgrade data");
                                            } else if (keyInd == 1) {
                                                binUpgradeParam = 2; //force upgrading
                                                Log.i("blb", "force upgrade data");
                                            }

                                        }
                                        Log.i("blb", "version result:" + binUpgradeParam + ", binUrl:" + upgradeUrl);
                                        handleVersionResult(binUpgradeParam, upgradeUrl, description);
                                        return;
                                    }
                                }



                            } else if(currentVersion < 4.00f) {   // the version is the latest
                                // The dialog's button closes the connection.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        latestVersionDialog = new CustomDownLoadDialog(activity, true, false, false);
                                        latestVersionDialog.setTitleMessage("心电记录仪的固件已经是最新版本，不需要升级。");
                                        latestVersionDialog.setYesButton("我知道了", new CustomDownLoadDialog.onYesOnclickListener() {
                                            @Override
                                            public void onYesClick() {
                                                latestVersionDialog.cancel();
                                                closeConnections();
                                            }
                                        });
                                        latestVersionDialog.show();
                                        latestVersionDialog.findViewById(R.id.wr_extra_split_download_line_3).setVisibility(View.GONE);
                                    }
                                });

                            }

                            Log.i("blb", "effective data length:" + ja.length());


                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        Log.i("blb", "exception message:" + e.getMessage());
                        // The error dialog is built once and reused. The create and show runnables
                        // are queued to the UI thread in order, so creation runs before show.
                        if(errorDialog == null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    errorDialog = new SelfDialogMix(activity, false);
                                    errorDialog.setMessage("温馨提示");
                                    errorDialog.setExtraOptions(false, null, false, null, true, "升级发生了异常，请重新升级");
                                    errorDialog.setCommitButton("我知道了", new SelfDialogMix.onYesOnclickListener() {
                                        @Override
                                        public void onYesClick() {
                                            closeConnections();
                                            errorDialog.cancel();
                                            if(downloadDialog != null && downloadDialog.isShowing()) {
                                                downloadDialog.cancel();
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                errorDialog.show();
                            }
                        });

                    } finally {
                        Log.i("blb", "finally after catch exception");
                        // The input may already be closed after a normal read; closing again here
                        // is harmless and errors are ignored.
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            };
            thread.start();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The packet index is fixed when the message is posted, not when it runs.
     */
    private void scheduleUpdate(int index, int delay) {
                Message msg = handler.obtainMessage();
                msg.what = 0xa5; // send packet
                msg.arg1 = index;
                handler.sendMessageDelayed(msg, delay);

                Log.i("blb", "upgrade bytes data7");
    }

    /**
     * 0 shows the ready dialog, whose button opens the opening dialog and calls startCapture; 1
     * offers an upgrade that can be declined; 2 shows only the upgrade button. All dialogs are
     * built on the UI thread.
     */
    private void handleVersionResult(final int binUpgradeParam, final String binUrl, final String description) {
        if(binUpgradeParam == 0) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Created once and reused across calls.
                    if(openingDialog == null) {
                        openingDialog = new CustomDownLoadDialog(activity, false, false, false);
                        openingDialog.setTitleMessage("心电记录仪正在打开蓝牙资源!");
                    }

                    readyDialog = new CustomDownLoadDialog(activity, true, false, false);
                    readyDialog.setTitleMessage("心电记录仪的固件已经是最新版本，需要发送开启设备蓝牙指令。");
                    readyDialog.setYesButton("我知道了", new CustomDownLoadDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            readyDialog.cancel();
                            openingDialog.show();
                            startCapture();
                        }
                    });
                    readyDialog.show();
                    readyDialog.findViewById(R.id.wr_extra_split_download_line_3).setVisibility(View.GONE);
                }
            });
        }else if(binUpgradeParam == 1) {  //upgrade optionally

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upgradeDialog = new SelfDialogMix(activity, true);
                    upgradeDialog.setExtraOptions(false, null, false, null, true, "" + description);
                    upgradeDialog.setMessage("升级固件");
                    upgradeDialog.setCommitButton("立即升级", new SelfDialogMix.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            upgradeDialog.cancel();
                            startDownload(binUrl);
                        }
                    });
                    upgradeDialog.setCancelButton("暂不升级",new SelfDialogMix.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            // Declining only swaps in a second dialog with just the upgrade
                            // button; the ACL-disconnect receiver can still close it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    upgradeLaterDialog = new SelfDialogMix(activity, false);
                                    upgradeLaterDialog.setMessage("升级固件");
                                    upgradeLaterDialog.setExtraOptions(false, null, false, null, true, "" + description);
                                    upgradeLaterDialog.setCommitButton("立即升级", new SelfDialogMix.onYesOnclickListener() {
                                        @Override
                                        public void onYesClick() {
                                            upgradeLaterDialog.cancel();
                                            startDownload(binUrl);
                                        }
                                    });
                                    upgradeLaterDialog.show();
                                }
                            });
                        }
                    });
                    upgradeDialog.show();
                }
            });


        }else if(binUpgradeParam == 2) {  //force to upgrade

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upgradeLaterDialog = new SelfDialogMix(activity, false);
                    upgradeLaterDialog.setMessage("升级固件");
                    upgradeLaterDialog.setExtraOptions(false, null, false, null, true, "" + description);
                    upgradeLaterDialog.setCommitButton("立即升级", new SelfDialogMix.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            upgradeLaterDialog.cancel();
                            startDownload(binUrl);
                        }
                    });
                    upgradeLaterDialog.show();
                }
            });

        }
    }


    /**
     * Reads at most 180 bytes. Checks run in a fixed order and the first match wins: the close
     * pattern, eight or more 0x53 bytes, the first 0x43 reply, a 0x25 triple, the 8b 01 8a 00
     * sequence, and finally a leading 0x06. Anything else is ignored.
     */
    private void readUpgradeResponse(InputStream input) {

        int numRead;
        byte[] buf = new byte[200];
        try {
            numRead = input.read(buf, 0, buf.length - 20);

            String result = toHexString(buf, numRead);
            Log.i("blb", "----upgrade bytes result:" + result);

            Log.i("blb", "upgrade bytes data6");

            // The whole read is matched as hex text, so the pattern can sit anywhere in the batch.
            if(numRead >= 8 && result.contains("aa558d018c00ffcb")) {
                closeConnections();
                return ;
            }

            if(numRead >= 8 && containsAckBurst(buf, numRead) ) {
                // 1.5 s later the handler sends the switch command and shows the disconnect
                // dialog.
                handler.sendEmptyMessageDelayed(0xa8, 1500);
                return ;
            }

            // Starts the transfer 400 ms later from packetIndex, which sendUpgradeStart left at 0;
            // ackSent stops repeats.
            if (buf[0] == 0x43 && ackSent == false) {
                scheduleUpdate(packetIndex, 400);
                ackSent = true;

                return ;
            }

            // A batch holding three 0x25 bytes in a row is ignored entirely.
            for(int i = 0; i < numRead - 3; i++) {
                if(buf[i] == 0x25 && buf[i + 1] == 0x25 && buf[i+2] == 0x25) {
                    return ;
                }
            }

            // Only start positions 0–9 are checked; buf is new and zero-filled, so unread
            // positions cannot form a match.
            for(int i = 0; i < 10; i++ ){
                if(buf[i] == (byte) 0x8b && buf[i + 1] == (byte) 0x01 && buf[i + 2] == (byte) 0x8a && buf[i +3] == (byte) 0x00) {
                    ackMatchCount++;
                    // Matches 1, 3, 5… schedule an 800 ms resend of the start frame when
                    // timerEnabled is set; matches 2, 4… reset the count.
                    if(ackMatchCount == 1) {
                        if (timerEnabled == true) {
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        outputStream.write(cmdBuffer);
                                        Log.i("blb", "upgrade bytes data12");
                                    } catch (Exception e) {
                                        Log.i(logTag, "write upgrade cmd to device error");
                                        Log.i("blb", "upgrade bytes data11");
                                    }
                                }
                            }, 800);
                        }
                        Log.i("blb", "upgrade bytes data5");
                    } else if(ackMatchCount == 2) {
                        ackMatchCount = 0;
                    }

                    return;
                }
            }

            // Sends the next packet 50 ms later; when the data is used up, sendPacket sends the
            // end byte instead.
            if(buf[0] == 0x06) {
                scheduleUpdate(packetIndex, 50);
            }



        } catch (IOException e) {
            Log.i("exception:", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Called from dialog clicks on the UI thread. Shows the download dialog, whose button cancels
     * and closes the connection, and prepares the install dialog. It then downloads the file on a
     * new thread and, once finished, starts the upgrade on the UI thread.
     */
    private void startDownload(final String binUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadDialog = new CustomDownLoadDialog(activity, true, false, true);
                downloadDialog.setTitleMessage("下载升级文件中......");
                downloadDialog.setYesButton("取消升级", new CustomDownLoadDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        downloadDialog.cancel();
                        closeConnections();
                    }
                });
                downloadDialog.show();
            }
        });

        installDialog = new CustomDownLoadDialog(activity, false, false, true);
        installDialog.setTitleMessage("升级文件准备完毕，升级中，请勿关闭心电记录仪电源！请勿执行其他操作！");

        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                InputStream input = null;
                FileOutputStream fileOutputStream = null;
                try {
                    URL url1 = new URL(binUrl);
                    HttpURLConnection conn = (HttpURLConnection)url1.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    input = conn.getInputStream();
                    File dir = new File(appContext.getFilesDir(), "doctor");
                    if(dir.exists() == false) {
                        dir.mkdirs();
                    }

                    // A timestamped name gives each download its own file; the name reaches
                    // sendUpgradeStart through the binFileName field.
                    binFileName = System.currentTimeMillis() + "_launch.bin";
                    File bin = new File(dir, binFileName);
                    if(bin.exists() == false) {
                        bin.createNewFile();
                    }

                    fileOutputStream = new FileOutputStream(bin);
                    byte[] by = new byte[4096];
                    int len = 0;
                    // Copies in 4 KB chunks until the end of the stream.
                    while((len = input.read(by)) != -1) {
                        fileOutputStream.write(by,  0, len);
                    }
                    input.close();
                    fileOutputStream.close();

                    // Runs after both streams are closed, so sendUpgradeStart reads a complete
                    // file; it runs on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            downloadDialog.cancel();
                            installDialog.show();

                            sendUpgradeStart();
                        }
                    });


                } catch (MalformedURLException e) {
                    // Only printed; the download dialog stays open.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("blb", "exception message" + e.getMessage());
                    // Same reusable error dialog as in checkVersionOnline; its button closes the
                    // connection and any download dialog.
                    if(errorDialog == null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                errorDialog = new SelfDialogMix(activity, false);
                                errorDialog.setMessage("温馨提示");
                                errorDialog.setExtraOptions(false, null, false, null, true, "升级发生了异常，请重新升级");
                                errorDialog.setCommitButton("我知道了", new SelfDialogMix.onYesOnclickListener() {
                                    @Override
                                    public void onYesClick() {

                                        closeConnections();
                                        errorDialog.cancel();
                                        if(downloadDialog != null && downloadDialog.isShowing()) {
                                            downloadDialog.cancel();
                                        }
                                    }
                                });
                            }
                        });
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            errorDialog.show();
                        }
                    });


                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Reader for mode 7 after the switch command. When the reply holds the pattern, it closes the
     * connection and the opening dialog on the UI thread; other replies are only logged.
     */
    private void readResultMessage(InputStream input) {

        int numRead;
        byte[] buf = new byte[150];
        try {
            numRead = input.read(buf);

            String result = toHexString(buf, numRead);
            Log.i("blb", "----result msg:" + result);



            if(result.contains("aa558d018c00ff")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeConnections();


                        if(openingDialog != null && openingDialog.isShowing()) {
                            openingDialog.cancel();
                        }

                    }
                });
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts 0x53 bytes anywhere in the first length bytes, not only runs of them; ten bytes with
     * eight scattered 0x53 still return true.
     */
    private boolean containsAckBurst(byte[] buf, int length) {
        int count = 0;
        for(int i = 0; i < length; i++) {
            if(buf[i] == 0x53) {
                count++;
            }
        }

        if(count >= 8) {
            return true;
        }

        return false;
    }

    /**
     * Reader for mode 4. One pattern keeps the parsed version and enables the start-frame resend.
     * The other disables the resend and uses 2.11, which falls in checkVersionOnline's 2.x range.
     * Either way the check runs on a new thread; other replies change nothing and mode stays 4.
     */
    private void readDeviceStatus(InputStream input) {

        int numRead;
        byte[] buf = new byte[300];

        try {
            numRead = input.read(buf);

            String result = toHexString(buf, numRead);
            if(result.contains("8c028e0000")) {

                timerEnabled = true;

                Thread thread = new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        checkVersionOnline(deviceVersion);
                    }
                };
                thread.start();

            } else if(result.contains("8c028e0001")) {

                 timerEnabled = false;

                // Unboxes to the float 2.11f.
                deviceVersion = (float)Float.valueOf(2.11f);

                Thread thread = new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        checkVersionOnline(deviceVersion);
                    }
                };
                thread.start();
            }
        } catch (Exception e) {
            Log.i("blb_BTReadThread", "exception in read device status");
        }
    }

    /**
     * Reader for mode 6. It scans for aa 55 followed by 0x86 (type 2) or 0xaa (type 1) and acts on
     * the first match only. When nothing matches, mode stays 6 and the next batch is scanned.
     */
    private void readVersionInfo(InputStream input) {

        int numRead;
        byte[] buf = new byte[300];
        Log.i("blb", "----read versionData:");
        try {
            numRead = input.read(buf);

            String result = toHexString(buf, numRead);
            Log.i("blb", "----version msg:" + result);
            for(int i = 0; i < numRead - 3; i++) {
                // The i + 10 guard makes sure both version bytes were read; the loop bound already
                // covers i + 2 for the other branch.
                if(i + 10 < numRead && buf[i] == (byte)0xaa && buf[i + 1] == (byte)0x55 && buf[i + 2]==(byte)0x86) {


                    Log.i("blb", "---2.0 remote device is connected");

                    deviceType = 2;
                    int firstNum = (int)buf[i + 9];
                    int secondNum = (int)buf[i + 10];

                    // The two bytes are joined as integer text around a dot; bytes 2 and 11 give
                    // "2.11", which parses to 2.11f.
                    deviceVersion = Float.parseFloat(firstNum + "." + secondNum);

                    // Moves the flow to the status phase.
                    sendDeviceStatusQuery();
                    return;
                } else if(buf[i] == (byte)0xaa && buf[i + 1] == (byte)0x55 && buf[i + 2]==(byte)0xaaL) {
                    Log.i("blb", "---1.0 remote device is connected");
                    deviceType = 1;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unsupportedDialog = new CustomDownLoadDialog(activity, true, false, false);
                            unsupportedDialog.setTitleMessage("心电记录仪不支持固件升级");
                            unsupportedDialog.setYesButton("我知道了", new CustomDownLoadDialog.onYesOnclickListener() {
                                @Override
                                public void onYesClick() {
                                    unsupportedDialog.cancel();
                                    closeConnections();
                                }
                            });
                            unsupportedDialog.show();
                            unsupportedDialog.findViewById(R.id.wr_extra_split_download_line_3).setVisibility(View.GONE);
                        }
                    });
                    return;
                }
            }

        } catch (Exception e) {
            Log.i("blb", "----read version msg error:" + e.getMessage());
        }
    }



    /**
     * Catches any setup exception so the constructor never throws.
     */
    private void initBluetooth() {
        try {
            setupBluetooth();
        } catch (Exception e) {
            Log.e("bt", e.toString());
        }
    }

    private void setupBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter a toast appears, but setup continues and the receiver is still built.
        if (bluetoothAdapter == null) {
            Toast.makeText(appContext, " No devices supporting Bluetooth! ", Toast.LENGTH_SHORT).show();
        }

        Log.i("blb", bluetoothAdapter != null && bluetoothAdapter.isEnabled() ? "-----------bluetooth open success" : "----------bluetooth open error");

        // Drives the start and the teardown of the flow; connect registers it before the socket is
        // opened.
        bluetoothReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Any device disconnecting, matched or not, cancels every showing dialog and
                // releases the resources.
                if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    Log.i("blb", "name:" + device.getName() + ", mac:" + device.getAddress() + ", disconnected");

                    // Only the disconnect dialog's cancel depends on the address being non-null.
                    if(device.getAddress() != null) {

                        if(disconnectDialog != null && disconnectDialog.isShowing()) {
                            disconnectDialog.cancel();
                        }
                    }

                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.cancel();
                    }

                    if(installDialog != null && installDialog.isShowing()) {
                        installDialog.cancel();
                    }

                    if(unsupportedDialog != null && unsupportedDialog.isShowing()) {
                        unsupportedDialog.cancel();
                    }

                    if(readyDialog != null && readyDialog.isShowing()) {
                        readyDialog.cancel();
                    }

                    if(latestVersionDialog != null && latestVersionDialog.isShowing()) {
                        latestVersionDialog.cancel();
                    }

                    if(openingDialog != null && openingDialog.isShowing()) {
                        openingDialog.cancel();
                    }

                    if(errorDialog != null && errorDialog.isShowing()) {
                        errorDialog.cancel();
                    }

                    if(upgradeDialog != null && upgradeDialog.isShowing()) {
                        upgradeDialog.cancel();
                    }

                    if(upgradeLaterDialog != null && upgradeLaterDialog.isShowing()) {
                        upgradeLaterDialog.cancel();
                    }




                    // Also unregisters this receiver, so a later connect must register it again.
                    releaseResources();
                }



                if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    Log.i("blb", "name:" + device.getName() + ", mac:" + device.getAddress() + ", connected");
                    // Case-insensitive match on the address passed to connect; only that device
                    // starts the version query.
                    if(device.getAddress() != null && device.getAddress().equalsIgnoreCase(deviceAddress)) {

                        sendVersionQuery();
                    }
                }
            }
        };

    }

    /**
     * Full teardown: unregister the receiver, close the streams and socket (each in its own try so
     * one failure does not skip the rest), and stop the capture loop.
     */
    private void releaseResources() {
        try {
            activity.unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            Log.i(logTag, "unregister receiver error");
        }

        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (Exception e) {
            Log.i(logTag, "close socket exception");
        }
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
            Log.i(logTag, "close socket exception");
        }

        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            Log.i(logTag, "close socket exception");
        }

        capturing = false;
        if(captureThread != null) {
            // Clearing the reference lets the next phase start a fresh thread.
            captureThread = null;
        }
    }

    /**
     * Switches to mode 7 and makes sure a capture thread is running; for type 2 devices the switch
     * command follows 500 ms later through message 0xa9.
     */
    private void startCapture() {
        mode = 7;
        if (captureThread == null || !captureThread.isAlive()) {
            captureThread = new CaptureThread(50);
            capturing = true;
            captureThread.start();

        }

        if(deviceType != 1) {  // 2.0 device
            if(deviceType == 2) {
                handler.sendEmptyMessageDelayed(0xa9, 500);
            }

        }
    }



    /**
     * Frame: aa 55 0d, payload length, XOR of those two, payload, XOR of the payload bytes, cb.
     * The payload is the 15 command characters plus '\r' = 16 bytes, so byte 3 is 0x10, byte 4 is
     * 0x1d, and the frame is 23 bytes long.
     */
    private void sendSwitchCommand2() {
        String cmd = "AT+RANDOMADDR=1";
        byte[] data = cmd.getBytes();
        byte[] temp = new byte[data.length + 1];
        System.arraycopy(data, 0, temp, 0, data.length);
        temp[temp.length -1] = '\r';

        byte[] result = new byte[temp.length + 5 + 2];
        result[0] = (byte) 0xaa;
        result[1] = 0x55;
        result[2] = 0x0d;
        result[3] = (byte)temp.length;
        result[4] = (byte)(result[2] ^ result[3]);
        System.arraycopy(temp, 0, result, 5, temp.length);
        // The checksum starts from the first payload byte and XORs in bytes 6 to length-3,
        // covering the whole payload.
        result[result.length- 2] =result[5];
        for(int i = 6; i < result.length - 2; i++) {
            result[result.length - 2] = (byte)(result[result.length - 2] ^ result[i]);
        }
        result[result.length - 1] = (byte)0xcb;
        try {
            outputStream.write(result);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(logTag, "write bluetooth 2.0 cmd switch failed");

            Log.i("blb", "upgrade bytes data 15");
        }
    }

    /**
     * Builds the same 23-byte frame as sendSwitchCommand2. After a successful write it closes the
     * install dialog and shows disconnectDialog, which the ACL-disconnect receiver later cancels.
     */
    private void sendSwitchCommandAndDisconnect() {
        String cmd = "AT+RANDOMADDR=1";
        byte[] data = cmd.getBytes();
        byte[] temp = new byte[data.length + 1];
        System.arraycopy(data, 0, temp, 0, data.length);
        temp[temp.length -1] = '\r';

        byte[] result = new byte[temp.length + 5 + 2];
        result[0] = (byte) 0xaa;
        result[1] = 0x55;
        result[2] = 0x0d;
        result[3] = (byte)temp.length;
        result[4] = (byte)(result[2] ^ result[3]);
        System.arraycopy(temp, 0, result, 5, temp.length);
        result[result.length- 2] =result[5];
        for(int i = 6; i < result.length - 2; i++) {
            result[result.length - 2] = (byte)(result[result.length - 2] ^ result[i]);
        }
        result[result.length - 1] = (byte)0xcb;
        try {
            outputStream.write(result);
            if (installDialog != null) {
                installDialog.cancel();
            }

            disconnectDialog = new CustomDownLoadDialog(activity, false, false, false);
            disconnectDialog.setTitleMessage("升级完毕，需要重新连接设备，正在断开!");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disconnectDialog.show();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            Log.i(logTag, "write bluetooth 2.0 cmd switch failed");

            Log.i("blb", "upgrade bytes data 15");
        }
    }

    /**
     * Writes the single byte 0x04. endSent is set even when the write fails, so the end byte is
     * never retried within one upgrade.
     */
    private void sendUpgradeEnd() {

        if(endSent == false) {
            byte[] buffer = new byte[1];
            buffer[0] = 0x04;
            Log.i("blb", "---write upgrade end cmd to device");
            try {
                outputStream.write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            endSent = true;
        }

    }

    /**
     * Connects through BluetoothConnector; any exception leaves socket null. The result reflects
     * the static socket, so with a null address it reports whatever socket is already set.
     */
    public boolean connectSocket() {

        if (deviceAddress != null) {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
            BluetoothConnector connector = new BluetoothConnector(appContext, device, true, bluetoothAdapter, null);

            Log.i("blb", "-----connect before");
            try {
                socket = connector.connect();
                Log.i("blb", "------------connect");


            } catch (Exception e) {
                socket = null;
                Log.i("blb", "-------get failed");
            }
        }

        if (socket == null) {

            return false;
        } else {
            return true;
        }
    }

    /**
     * Registers the receiver before connecting, cancels any ongoing discovery, then opens the
     * streams on success. Returns the connect result even if openStreams then fails, because that
     * method catches its own errors.
     */
    public boolean connect(Activity activity, String address) {
        this.activity = activity;

        IntentFilter filter=new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        this.activity.registerReceiver(bluetoothReceiver, filter);

        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        boolean success = false;
        try {
            deviceAddress = address;
            Log.i("blb", "-------connect try");
            success = this.connectSocket();
            if (success == true) {
                this.openStreams();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return success;
    }

    /**
     * Unlike releaseResources, this keeps the receiver registered and capturing unchanged; the
     * capture thread stops only when a read throws.
     */
    public void closeConnections() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (Exception e) {
            Log.i(logTag, "close socket exception");
        }
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
            Log.i(logTag, "close socket exception");
        }

        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            Log.i(logTag, "close socket exception");
        }
    }

    /**
     * Needs a non-null socket; any exception, including a null socket, is logged and the streams
     * keep their previous values.
     */
    public void openStreams() {
        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            Log.i("blb", "----get socket successful:");

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("blb", "----------e:" + e.toString());
        }
    }

    /**
     * Switches to mode 6 and starts a capture thread only when none has been created yet. It sends
     * the 6-byte query aa 55 06 00 06 cb (byte 4 = 0x06 ^ 0x00), then 200 ms later a second 7-byte
     * query on a Timer thread; readVersionInfo handles either reply.
     */
    public void sendVersionQuery() {
        mode = 6;
        if(captureThread == null) {
            captureThread = new CaptureThread(50);
            capturing = true;
            if(!captureThread.isAlive()) {
                captureThread.start();
            }
        }



        try {
            byte[] bytes = new byte[]{(byte)0xaa, (byte) 0x55, 0x06, 0x00, 0x06, (byte)0xcb};
            outputStream.write(bytes);
            Log.i("blb", "----write 2.0 cmd");

        } catch (Exception e2) {
            Log.i("blb", "----write 2.0 version cmd error");
        }



        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    byte[] bytes1 = new byte[]{(byte)0xaa, 0x55, (byte)0xaa, 0x08, 0x00, 0x00, 0x5d};
                    outputStream.write(bytes1);
                    Log.i("blb", "---write 1.0 version cmd");
                } catch (Exception e1) {
                    Log.i("blb", "----write 1.0 version cmd error");
                }
            }
        }, 200);

    }

    /**
     * Switches to mode 4 and restarts capture if needed. Only type 2 devices get the query aa 55
     * 0c 00 0c cb; for other types nothing is sent and the phase waits.
     */
    public void sendDeviceStatusQuery() {
        mode = 4;
        if(captureThread == null || !captureThread.isAlive()) {
            captureThread = new CaptureThread(50);

            capturing = true;
            captureThread.start();

        }

        if(deviceType == 2) {
            byte[] bytes = new byte[6]; // status query for 2.0 device
            bytes[0] = (byte)0xaa;
            bytes[1] = 0x55;
            bytes[2] = 0x0c; // cmd
            bytes[3] = 0x00;  //valid data length
            bytes[4] = (byte)(bytes[2] ^ bytes[3]);  // valid data's xor
            bytes[5] = (byte)(0xcb);  //end

            try {

                outputStream.write(bytes);
            } catch (IOException e2) {
                e2.printStackTrace();
                Log.i(logTag, "write device status error");
            }
        }
    }

    /**
     * Switches to mode 5 and resets the per-upgrade counters. For type 2 it loads the downloaded
     * file and writes the 15-byte start frame; the device replies then drive readUpgradeResponse.
     * Other device types get no frame.
     */
    public void sendUpgradeStart() {
        mode = 5;
        if(captureThread == null || !captureThread.isAlive()) {
            captureThread = new CaptureThread(50);

            capturing = true;
            captureThread.start();

        }

        packetIndex = 0;
        endSent = false;
        ackSent = false;
        ackMatchCount = 0;

        if(deviceType == 1) {   // 1.0 device
        } else if(deviceType == 2) {  // 2.0 device

            cmdBuffer[0] = (byte)0xaa;
            cmdBuffer[1] = 0x55;
            cmdBuffer[2] = 0x0b;

            cmdBuffer[3] = 0x08;  //valid data length
            // 0x0b ^ 0x08 = 0x03.
            cmdBuffer[4] = (byte)(cmdBuffer[2] ^ cmdBuffer[3]);  // valid data's xor

            InputStream input = null;
            try {
                // If the file cannot be opened, input stays null and the next block fails, which
                // leads to the abort below.
                input = new FileInputStream(new File(new File(appContext.getFilesDir(), "doctor"), binFileName));
                Log.i("blb", "binFilePath:" + binFileName + ", length:" + input.available());
            } catch (Exception e) {
                Log.i(logTag, "assert bin file not found exception");
            }

            try {
                // Sized from available() for the local file; binLength is the count one read
                // actually returned and is the length reported to the device.
                binData = new byte[(int)input.available()];
                Log.i("blb", "-------bin file size:" + binData.length);
                binLength = input.read(binData);
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
                binData = null;
                Log.i(logTag, "read assert file error");
            }

            // Without data the upgrade stops: the install dialog closes and the connection is
            // closed.
            if (binData == null) {
                if (installDialog != null && installDialog.isShowing()) {
                    installDialog.cancel();
                }
                closeConnections();
                return;
            }

            // CRC over the whole file, placed high byte first at 5–6; a CRC of 0x1021 gives 0x10
            // then 0x21.
            int result = crc16(binData, 0, binData.length);
            byte[] resultBuffer = new byte[2];
            resultBuffer[0] = (byte)(result & 0xff);
            resultBuffer[1] = (byte) ((result >> 8) & 0xff);

            Log.i("blb", "--all file crc result:" + toHexString(resultBuffer, resultBuffer.length));

            cmdBuffer[5] = resultBuffer[1];
            cmdBuffer[6] = resultBuffer[0];

            // ByteBuffer is big-endian by default, so a 300-byte file gives 00 00 01 2c at bytes
            // 7–10.
            byte[] lengthData = ByteBuffer.allocate(4).putInt(binLength).array();
            cmdBuffer[7] = lengthData[0];
            cmdBuffer[8] = lengthData[1];
            cmdBuffer[9] = lengthData[2];
            cmdBuffer[10] = lengthData[3];

            cmdBuffer[11] = 0x02;
            cmdBuffer[12] =  0x0c;

            // Checksum is the XOR of bytes 5 through 12; byte 14 closes the frame.
            cmdBuffer[13] = (byte)cmdBuffer[5];
            for(int i = 6; i < 13; i++) {
                cmdBuffer[13] = (byte) (cmdBuffer[13] ^ cmdBuffer[i]);
            }
            cmdBuffer[14] = (byte)0xcb;
            try {
                outputStream.write(cmdBuffer);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(logTag, "write start upgrade cmd first");
            }
            Log.i(logTag, "upgrade action call, str:" + toHexString(cmdBuffer, cmdBuffer.length));


        }
    }



}
