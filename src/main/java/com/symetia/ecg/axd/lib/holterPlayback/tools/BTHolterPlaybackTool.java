/*
 * Finds a Bluetooth recorder by name and address, connects to it on a background thread, and walks
 * it through a fixed chain of request and reply steps: version, status, a repeating command, start
 * time, event list and total time. Results such as the start time and event list go out as
 * broadcasts. One capture thread polls the socket and hands incoming bytes to the reader chosen by
 * DATA_READ_TYPE_FLAG, which every send method sets before writing, while mHandlerEvent spaces the
 * later steps with delays. For playback, raw bytes go into a ring buffer, and a 16 ms timer cuts
 * them into checked 266-byte packages stored by sequence. A 200 ms timer asks again for gaps, and
 * a stalled stream ends the session by saving the packages to a file.
 */
package com.symetia.ecg.axd.lib.holterPlayback.tools;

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

import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData;
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData2;
import com.symetia.ecg.axd.lib.collect.btTools.BluetoothConfig;
import com.symetia.ecg.axd.lib.collect.btTools.BluetoothConnector;
import com.symetia.ecg.axd.lib.collect.btTools.BtTools;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.upgrade.views.SelfDialogMix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply textFromDevice. The constructor must run on a thread with a Looper, because
 * mHandlerEvent uses the no-argument Handler constructor. It also publishes itself in
 * ECGGlobalSettings, so the last instance built is the one reachable there.
 */
public abstract class BTHolterPlaybackTool {
    public static final int REMOTE_DEVICE_VERSION_1 = 0x01;
    public static final int REMOTE_DEVICE_VERSION_2 = 0x02;

    /**
     * Matched as a substring of the lower-cased device name during discovery.
     */
    private String mTargetModel = "1612";
    private String TAG = "BTHolterPlaybackTool";

    /**
     * Allowed addresses. When the list is empty, the first found device that passes the name and
     * address test is used. searchDevice replaces the contents on each call.
     */
    private ArrayList<String> mTargetMacs;
    private BluetoothAdapter mBTAdapter;

    /**
     * Set by searchDevice and cleared on the first accepted device, so one discovery leads to at
     * most one connect attempt.
     */
    private boolean mReceiveRemoteDeviceFlag;
    private Activity mSourceActivity;
    private Context mContext;
    private CaptureThread mReadThread;
    //蓝牙socket
    public static BluetoothConnector.BluetoothSocketWrapper mBTSocket;
    private OutputStream mBTOutputStream;
    private InputStream mBTInputStream;

    private IntentFilter mBTIntentFilter;
    private String mCurBTDevAddr;
    /**
     * Set as soon as a connect attempt starts, so the discovery-finished broadcast that follows
     * cancelling discovery is not reported as a failed search.
     */
    private boolean mFoundTargetDevice;
    /**
     * Address of the accepted device; only a disconnect from this address tears the session down.
     */
    private String mTargetMac;
    /**
     * Loop condition of CaptureThread; destroyResource clears it to end the loop.
     */
    private boolean mEnRead;
    // what the read thread expects next: 0 free, 4 device status, 6 version, 12 collect time,
    // 13 event list, 15 holter playback, 17 collect total time
    private int DATA_READ_TYPE_FLAG;
    /**
     * Version parsed from the device reply; compared with 2.12 before the playback steps begin.
     */
    private float mCurrentVersionDetails;

    /**
     * Discovery time limit in milliseconds, after which DISCOVER_FINISHED cancels discovery.
     */
    private int mTimeDelayed;

    /**
     * Message codes for mHandlerEvent; each protocol code is posted with a delay by the step
     * before it.
     */
    private static final int DISCOVER_FINISHED = 0x78;
    private static final int START_TO_WRITE_FREE_CMD = 0xB5;
    private static final int HOLTER_COLLECT_EVENT_LIST = 0xB6;
    private static final int HOLTER_COLLECT_TOTAL_TIME = 0xB7;

    private Timer mCheckResultTimer2;
    private TimerTask mCheckResultTimerTask2;
    public abstract void textFromDevice(String s);

    /**
     * Runs on the Looper of the thread that built this object. DISCOVER_FINISHED ends a timed
     * search, and the other codes start the next protocol step, so those steps run on that thread
     * rather than on the capture thread.
     */
    private Handler mHandlerEvent = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DISCOVER_FINISHED:
                    if (mBTAdapter.isDiscovering()) {
                        mBTAdapter.cancelDiscovery();
                    }
                    break;
                case START_TO_WRITE_FREE_CMD:
                    writeFreeCmdToDevice();
                    break;
                case HOLTER_COLLECT_EVENT_LIST:
                    sendCmdToGetCollectEvent();
                    break;
                case HOLTER_COLLECT_TOTAL_TIME:
                    sendCmdToGetCollectTotalTime();
                    break;
            }
        }
    };

    /**
     * Handles discovery results, disconnects of the target and the end of discovery. searchDevice
     * registers it on the application context, and destroyResource unregisters it.
     */
    private BroadcastReceiver mBTReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = device.getName();
                Log.i("blb", "------------found device" + name);

                // A device is a candidate only while a search is waiting and its name is known and
                // contains the model string after lower-casing; a null name is skipped.
                if (mTargetModel != null && mReceiveRemoteDeviceFlag && name != null && name.toLowerCase().contains(mTargetModel)) {
                    // Only addresses beginning with "00:" pass this test.
                    if (device.getAddress().startsWith("00:")) {
                        Log.i("blb", "-------------name:" + device.getName() + ", address:" + device.getAddress());
                        // With no address list the first candidate wins. Otherwise the address
                        // must equal one list entry, compared without case, and the list's own
                        // spelling is kept as mTargetMac.
                        if (mTargetMacs == null || mTargetMacs.size() == 0) {
                            mReceiveRemoteDeviceFlag = false;
                            mTargetMac = device.getAddress();
                            connectTargetDeviceInBackground(mTargetMac);
                        } else {
                            for (int i = 0; i < mTargetMacs.size(); i++) {
                                if (mTargetMacs.get(i).equalsIgnoreCase(device.getAddress())) {
                                    mReceiveRemoteDeviceFlag = false;
                                    mTargetMac = mTargetMacs.get(i);
                                    connectTargetDeviceInBackground(mTargetMac);
                                    Log.i("blb", TAG + ", remote mac:" + mTargetMac);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (action.equalsIgnoreCase(BluetoothDevice.ACTION_ACL_CONNECTED)) {

            } else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    && isDisconnectedTarget(intent)) {
                // The app is told through a broadcast, and then every connection resource is
                // released.
                Log.i("blb", TAG + ": device disconnected");
                Intent intent1 = new Intent();
                intent1.setAction("com.symetia.device.disconnected");
                mContext.sendBroadcast(intent1);
                destroyResource();
            } else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // Reports a failed search only when no connect was started and no streams exist.
                // The pending timeout message is removed, since discovery is already over.
                if (!mFoundTargetDevice) {
                    Log.i("blb", "receive discover finish");
                    if (mBTInputStream == null && mBTOutputStream == null) {
                        Intent intent1 = new Intent();
                        intent1.setAction("com.symetia.device.not.connected");
                        mSourceActivity.sendBroadcast(intent1);

                        mHandlerEvent.removeMessages(DISCOVER_FINISHED);
                    }
                }
            }
        }
    };

    /**
     * One slot per package position in the session, 2000 in all; a forward package whose computed
     * index is 2000 or more is not kept.
     */
    private CompletePackageData2[] mCompletePackageDataBuffer2 = new CompletePackageData2[250 * 8];
    /**
     * Marks filled slots; used to find gaps in the 20 slots behind the newest package.
     */
    private boolean[] mCompletePackageDataBufferFlag2 = new boolean[250 * 8];
    private int mLastReceiveDataFrameSequence = -1; //记录上一个收到的包的次序
    /**
     * Counts how often the 8-bit sequence has wrapped past 255 since the first package; it turns a
     * sequence into a slot index.
     */
    private int mGroup256Count2; //接收第几组256个包
    private CompletePackageData2 mCompletePackageData2;
    /**
     * Slot index of the newest package taken as forward progress; the final list is built from
     * slots 0 up to this index.
     */
    private int mTotalPackageIndex2;
    /**
     * Valid packages accepted so far, resent ones included; used to tell a real wrap of the
     * sequence from a repeated package 0.
     */
    private int mTotalReceivePackageCount2;
    /**
     * Sequence of the first package of the session, so that package lands in slot 0.
     */
    private int mFistPackageDistanceFrom0_2 = -1;
    /**
     * Value of mTotalReceivePackageCount2 when the last package with sequence 0 arrived.
     */
    private int mLastReceive0PackageCountIndex;

    /**
     * The two bytes that open each playback package.
     */
    private byte[] mHead2 = new byte[]{(byte) 0xAA, (byte) 0x58};
    /**
     * Full package size in bytes; the scan needs this many bytes past a header before it can test
     * it.
     */
    private int ATotalPackageLength2 = 266;
    private byte[] mDataToConstructObject2;
    /**
     * True while the playback check timer should keep scanning; cleared when the stream stalls.
     */
    private boolean mReadFlag2;
    /**
     * 125 check ticks with no movement end the session, about 2 seconds at the 16 ms rate.
     */
    private int mBlockMaxCount2 = 25 * 5;
    private int mBlockCount2;
    /**
     * Write position in mDataReceiveTotal, kept below 154800 by dealReceiveData.
     */
    private int mIndexTotal;
    /**
     * Read and write positions seen at the previous check tick, compared to detect a stall.
     */
    private int mLastRead2;
    private int mLastTotal2;

    // returns the index from which the next check has to start
    private int checkAndConstructObject2(byte[] mDataReceiveTotal, int mIndexTotalRead, int mIndexTotal) {
        // Tries each start position from mIndexTotalRead while a whole package still fits before
        // mIndexTotal; a position counts only if it holds the header and its check passes. The
        // first match is stored, and the position just past it is returned. With no match, the
        // method returns mIndexTotal minus one package length. From the check timer, mIndexTotal
        // is mIndexTotalRead plus two package lengths, giving 266 start positions per call.
        for (int i = mIndexTotalRead; i < mIndexTotal - ATotalPackageLength2; i++) {
            //查找头
            if (mDataReceiveTotal[i] == mHead2[0] && mDataReceiveTotal[i + 1] == mHead2[1]) {
                // The check starts from byte 264 and XORs in bytes 6 to 263; a result of 0 accepts
                // the package. Bytes 2 to 5 and byte 265 are not part of it.
                byte check = mDataReceiveTotal[i + 264];
                for (int j = i + 6; j < i + 264; j++) {
                    check = (byte) (check ^ mDataReceiveTotal[j]);
                }
                // Byte 2 holds the 8-bit sequence, read as 0 to 255.
                int packageSequence = mDataReceiveTotal[(i + 2)] & 0xFF;
                Log.i("blb", "---------checkBit:" + check + ", sequence num:" + packageSequence);
                if (check == 0) {
                    mDataToConstructObject2 = new byte[266];
                    System.arraycopy(mDataReceiveTotal, i, mDataToConstructObject2, 0, mDataToConstructObject2.length);
                    CompletePackageData.bytesToHexString(mDataToConstructObject2);

                    // Each accepted package is wrapped in a new CompletePackageData2 built from
                    // its own 266-byte copy.
                    mCompletePackageData2 = new CompletePackageData2(mDataToConstructObject2);
                    //首次进入该函数，记录下当前的帧序列
                    mTotalReceivePackageCount2++;
                    // sendHolterPlayBackCmd sets the last sequence to -1, so the first package
                    // after it fixes the origin. Its sequence becomes mFistPackageDistanceFrom0_2,
                    // and the formula below yields slot 0.
                    if (mLastReceiveDataFrameSequence == -1) {
                        mLastReceiveDataFrameSequence = packageSequence;
                        mFistPackageDistanceFrom0_2 = packageSequence;
                        //计算下索引
                        mTotalPackageIndex2 = mGroup256Count2 * 256 + packageSequence - mFistPackageDistanceFrom0_2;
                        mCurrentPointerWriteIndex2 = mTotalPackageIndex2;
                        mCompletePackageDataBufferFlag2[mCurrentPointerWriteIndex2] = true;
                        mCompletePackageDataBuffer2[mCurrentPointerWriteIndex2] = mCompletePackageData2;
                    } else {
                        //记录256包的组数
                        if (packageSequence == 0) {
                            // A sequence 0 counts as a wrap only if at least 230 packages came
                            // since the last 0, so a resent package 0 does not advance the group.
                            // In the first group, the count is raised by the first sequence. With
                            // first sequence 200, packages 200 to 255 and then a 0 give a count of
                            // 57. Since 57 + 200 - 0 = 257 reaches 230, the group becomes 1 and
                            // the 0 goes to slot 256 + 0 - 200 = 56.
                            if (mGroup256Count2 >= 1) {
                                int diff = mTotalReceivePackageCount2 - mLastReceive0PackageCountIndex;
                                if (diff >= 230) {
                                    mGroup256Count2++;
                                }
                            } else {
                                int diff = mTotalReceivePackageCount2 + mFistPackageDistanceFrom0_2 - mLastReceive0PackageCountIndex;
                                if (diff >= 230) {
                                    mGroup256Count2++;
                                }
                            }
                            // Recorded for every sequence 0, whether it counted as a wrap or not.
                            mLastReceive0PackageCountIndex = mTotalReceivePackageCount2;
                        }
                        // A sequence 1 to 18 ahead of the last one, modulo 256, is taken as
                        // forward progress, and any skipped numbers become gaps.
                        if (packageSequence != (mLastReceiveDataFrameSequence + 1) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 2) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 3) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 4) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 5) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 6) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 7) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 8) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 9) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 10) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 11) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 12) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 13) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 14) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 15) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 16) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 17) % 256 &&
                                packageSequence != (mLastReceiveDataFrameSequence + 18) % 256) {
                            // a package 0 to 127 behind the last one is a resent lost package
                            if (packageSequence != (mLastReceiveDataFrameSequence + 19) % 256
                                    && (mLastReceiveDataFrameSequence - packageSequence + 256) % 256 < 128) {
                                // The resent package goes into the slot that many places behind
                                // the newest one. With last sequence 10 at slot 300, a resent 4 is
                                // 6 behind and goes to slot 294. The newest index and the last
                                // sequence stay unchanged.
                                int insertIndex = mTotalPackageIndex2 - (mLastReceiveDataFrameSequence - packageSequence + 256) % 256;
                                if (insertIndex < mCompletePackageDataBuffer2.length) {
                                    mCompletePackageDataBufferFlag2[insertIndex] = true;
                                    mCompletePackageDataBuffer2[insertIndex] = mCompletePackageData2;
                                }
                                // Removes this sequence from the list of packages still to ask for
                                // again, which stops its resend.
                                notifyLostPackageStatusToDevice((byte) ((packageSequence + 256) % 256), true);
                                Log.i("blb", "lost information: get lost data from device, sequence:" + (byte) packageSequence + ", insert index:" + insertIndex);
                                // Returning here skips the gap check and the last-sequence update
                                // below.
                                return i + ATotalPackageLength2;
                            }
                        }

                        //计算下索引
                        mTotalPackageIndex2 = mGroup256Count2 * 256 + packageSequence - mFistPackageDistanceFrom0_2;
                        // Packages 1 to 128 ahead of the last sequence reach this point and get
                        // their slot from the group and sequence. With first sequence 200 and
                        // group 1, sequence 30 maps to 256 + 30 - 200 = 86.
                        mCurrentPointerWriteIndex2 = mTotalPackageIndex2;
                        // packages past the end of the buffer are not kept
                        if (mCurrentPointerWriteIndex2 < mCompletePackageDataBuffer2.length) {
                            mCompletePackageDataBufferFlag2[mCurrentPointerWriteIndex2] = true;
                            mCompletePackageDataBuffer2[mCurrentPointerWriteIndex2] = mCompletePackageData2;
                        }

                        // Once past slot 20, each new package clears the flags of the next 20
                        // slots and looks at the 20 slots behind it; each one still unflagged is
                        // reported as missing with its own sequence. At slot 50 with sequence 50,
                        // slots 30 to 49 are checked, and an empty slot 45 reports sequence 45.
                        // The list ignores duplicates, so a gap is reported by up to 20 packages
                        // but kept once.
                        if (mCurrentPointerWriteIndex2 >= 20 && mCurrentPointerWriteIndex2 < mCompletePackageDataBuffer2.length) {
                            for (int k = 1; k <= 20; k++) {
                                if (mTotalPackageIndex2 + k < mCompletePackageDataBufferFlag2.length) {
                                    mCompletePackageDataBufferFlag2[mTotalPackageIndex2 + k] = false;
                                }
                                if (mCompletePackageDataBufferFlag2[mTotalPackageIndex2 - (21 - k)] == false) {
                                    // The sequence is wrapped into 0 to 255 before the cast. A gap
                                    // 20 behind sequence 5 becomes 241, stored as the byte -15,
                                    // which matches the cast used when the resent package arrives.
                                    notifyLostPackageStatusToDevice((byte) ((packageSequence - (21 - k) + 256) % 256), false);
                                }
                            }
                        }
                        // Only forward packages move the last sequence.
                        mLastReceiveDataFrameSequence = packageSequence;
                    }
                    return i + ATotalPackageLength2;
                } else {
                    Log.i("blb", "dev test check data inappropriate data, index = " + i);
                }
            }
        }
        // No header passed its check. The skipped range is copied only for the log, and the next
        // scan starts one package length before mIndexTotal.
        int length = mIndexTotal - ATotalPackageLength2 - mIndexTotalRead;
        byte[] tmp = new byte[length];
        System.arraycopy(mDataReceiveTotal, mIndexTotalRead, tmp, 0, length);

        Log.i("blb", "dev test check data no head in this length from " + mIndexTotalRead + " to " + (mIndexTotal - ATotalPackageLength2) + ", source:" + bytesToHexString(tmp, tmp.length));
        return mIndexTotal - ATotalPackageLength2;
    }

    /**
     * Marks the search as satisfied at once and connects on a new thread, so the receiver returns
     * before the connect finishes. The boolean result of connectTargetDevice is not used.
     */
    private void connectTargetDeviceInBackground(final String remoteDeviceAddress) {
        mFoundTargetDevice = true;
        new Thread() {
            @Override
            public void run() {
                connectTargetDevice(remoteDeviceAddress);
            }
        }.start();
    }

    /**
     * True only when the device extra's address equals mTargetMac, ignoring case; while mTargetMac
     * is still null this is false.
     */
    private boolean isDisconnectedTarget(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        return device != null && device.getAddress().equalsIgnoreCase(mTargetMac);
    }

    /**
     * Stops the lost-package resend timer and drops both references so sendHolterPlayBackCmd can
     * create new ones; a missing timer is simply skipped.
     */
    private void cancelWriteLostCmdTimer() {
        Timer timer = mWriteLostCmdTimer;
        if (timer != null) {
            timer.cancel();
        }
        mWriteLostCmdTimer = null;
        mTimerTaskSendLostCmd = null;
    }

    /**
     * Discovery is stopped first. The streams are cleared, so the discovery-finished handler sees
     * no connection until getRemoteStream sets them again. Returns false when no socket is
     * obtained or anything throws.
     */
    private boolean connectTargetDevice(String remoteDeviceAddress) {
        if (mBTAdapter.isDiscovering()) {
            mBTAdapter.cancelDiscovery();
        }
        mFoundTargetDevice = true;
        mBTInputStream = null;
        mBTOutputStream = null;
        try {
            mCurBTDevAddr = remoteDeviceAddress;
            Log.i("blb", "-------connect try");
            if (!getRemoteDeviceSocket()) {
                return false;
            }
            getRemoteStream();
            return true;
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }
    }

    /**
     * Holds REMOTE_DEVICE_VERSION_1 or _2 once a version reply is parsed, and 0 before that. Every
     * send method except the version query does nothing unless it is _2.
     */
    private int mDeviceVersionFlag;

    /**
     * Playback steps continue only for versions above 2.12. The version comes from two reply bytes
     * joined as text, so bytes 2 and 13 give 2.13 and pass, while 2 and 1 give 2.1 and stop here
     * with no message.
     */
    private void judgeDeviceSupportHolterOrNot(float currentVersion) {
        if (currentVersion > 2.12f) {
            Log.i("blb", TAG + ": currentVersion:" + currentVersion);
            mHandlerEvent.sendEmptyMessage(START_TO_WRITE_FREE_CMD);
        }
    }

    /**
     * Last status parsed from the status reply: true for the first pattern, false for the second.
     */
    private boolean mDeviceStatusBootOrApp = true;

    /**
     * Reads one chunk of up to 300 bytes and compares its hex text with two fixed patterns. If
     * neither matches, nothing happens and DATA_READ_TYPE_FLAG stays 4.
     */
    private void readDeviceStatusInReadThread(InputStream inputStream) {
        byte[] readData = new byte[300];
        int length = 0;
        try {
            length = inputStream.read(readData);
            String deviceStatusStr = bytesToHexString(readData, length);
            Log.i("blb", "----deviceStatusStr:" + deviceStatusStr);
            if (deviceStatusStr.contains("8c028e0000")) {
                mDeviceStatusBootOrApp = true;
                // The first pattern starts the version check on a new thread. That thread posts
                // START_TO_WRITE_FREE_CMD to mHandlerEvent when the version allows it.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        judgeDeviceSupportHolterOrNot(mCurrentVersionDetails);
                    }
                }.start();
            } else if (deviceStatusStr.contains("8c028e0001")) {
                mDeviceStatusBootOrApp = false;
                // The second pattern shows a dialog whose button closes it and finishes the
                // activity stored by searchDevice. The dialog is built once and reused on later
                // matches.
                if (mDeviceInBootDialog == null) {
                    BluetoothConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceInBootDialog = new SelfDialogMix(BluetoothConfig.activity, false);
                            mDeviceInBootDialog.setTitle("设备异常");
                            mDeviceInBootDialog.setExtraOptions(false, null, false, null, true,
                                    "当前设备异常，请升级后重新使用！");
                            mDeviceInBootDialog.setCommitButton("我知道了", new SelfDialogMix.onYesOnclickListener() {
                                @Override
                                public void onYesClick() {
                                    mDeviceInBootDialog.cancel();
                                    BluetoothConfig.activity.finish();
                                }
                            });

                        }
                    });
                }
                // Both runnables are posted from the capture thread through runOnUiThread, so they
                // run in order on the UI thread and the dialog exists before show is called.
                BluetoothConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceInBootDialog.show();
                    }
                });
            }
        } catch (Exception e) {
            Log.i("blb_BTReadThread", "exception in read device status");
        }
    }

    /**
     * One missing sequence waiting to be asked for again. The resend timer uses writeCmdFlag and
     * timeStamp to space repeats at least 200 ms apart, and each send time is appended to
     * writeTimestamps.
     */
    private class LostPackage {
        private byte sequence;
        private long timeStamp;
        private boolean receiveStatus;
        private boolean writeCmdFlag;

        private List<Long> writeTimestamps = new ArrayList<>();

        public LostPackage(byte sequence) {
            this.sequence = sequence;
        }

        public byte getSequence() {
            return sequence;
        }

        public void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
        }

        public void setWriteCmdFlag(boolean flag) {
            this.writeCmdFlag = flag;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public void recordWriteTime(long timeStamp) {
            writeTimestamps.add(timeStamp);
        }

        public boolean isReceived() {
            return receiveStatus;
        }

        public boolean isWriteCmdSent() {
            return writeCmdFlag;
        }

        @Override
        public String toString() {
            return "sequence:" + sequence + ", timeStamp:" + timeStamp + ", receive status:" + receiveStatus + ", writeCmdFlag:" + writeCmdFlag;
        }
    }

    private boolean mWriteLostCmdFlag = true;

    /**
     * Reads one reply chunk for the total-time request and logs its hex text. It is the last step
     * of the chain and schedules nothing after it.
     */
    private void readHolterCollectTotalTime(InputStream mBTInputStream) {
        byte[] allText = new byte[300];
        int length = 0;
        try {
            length = mBTInputStream.read(allText);
            String result = bytesToHexString(allText, length);
            Log.i("blb", TAG + " collect total time :" + result);
            result.contains("aa558907");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("blb", "" + TAG);
        }
    }

    /**
     * Text form of the start time from the last matching reply, in year-month-day
     * hour:minute:second order.
     */
    private String collectStartTime = "";

    /**
     * Reads one chunk, finds the reply header in its hex text, and halves the hex position to get
     * a byte offset. Bytes 6 to 11 after it hold year, month, day, hour, minute and second. The
     * year is the byte plus 1980, and the others are padded to two digits, so 7 becomes "07" and
     * 12 stays "12".
     */
    private void readCollectTimeFromDevice(InputStream mBTInputStream) {
        byte[] allText = new byte[300];
        int length = 0;
        try {
            length = mBTInputStream.read(allText);
            String result = bytesToHexString(allText, length);
            Log.i("blb", TAG + " collect time :" + result);
            // The bound makes sure byte 11 of the reply was actually read in this chunk.
            if (result.contains("aa558907") && result.indexOf("aa5589") / 2 + 11 < length) {
                int pos = result.indexOf("aa5589");
                int index = pos / 2;
                collectStartTime = "";
                collectStartTime += (allText[index + 6] + 1980) + "-";
                if (allText[index + 7] >= 10) {
                    collectStartTime += allText[index + 7] + "-";
                } else {
                    collectStartTime += "0" + allText[index + 7] + "-";
                }
                if (allText[index + 8] >= 10) {
                    collectStartTime += allText[index + 8] + "";
                } else {
                    collectStartTime += "0" + allText[index + 8] + "";
                }
                collectStartTime += " ";
                if (allText[index + 9] >= 10) {
                    collectStartTime += allText[index + 9] + ":";
                } else {
                    collectStartTime += "0" + allText[index + 9] + ":";
                }
                if (allText[index + 10] >= 10) {
                    collectStartTime += allText[index + 10] + ":";
                } else {
                    collectStartTime += "0" + allText[index + 10] + ":";
                }
                if (allText[index + 11] >= 10) {
                    collectStartTime += allText[index + 11];
                } else {
                    collectStartTime += "0" + allText[index + 11];
                }

                Intent intent = new Intent();
                intent.setAction("com.symetia.start.collect.time");
                intent.putExtra("ecg_holter_start_time", collectStartTime);
                mContext.sendBroadcast(intent);
                Log.i("blb", TAG + ": collect time" + collectStartTime);
            }
            // The event-list request follows 300 ms later whether or not a reply matched, as long
            // as the read did not throw.
            mHandlerEvent.sendEmptyMessageDelayed(HOLTER_COLLECT_EVENT_LIST, 300);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("blb", "" + TAG);
        }
    }

    /**
     * Reads one chunk and looks for the event-list header. Byte 3 after it gives the entry count
     * as (value - 1) / 4, capped by how many 4-byte entries follow byte 6 in what was read. A
     * value of 9 gives 2 entries, at bytes 6 to 9 and 10 to 13. A count of 0 sends the action with
     * no list, and a missing header sends nothing.
     */
    private void readCollectEventFromDevice(InputStream mBTInputStream) {
        byte[] allText = new byte[300];
        int length = 0;
        try {
            length = mBTInputStream.read(allText);
            String result = bytesToHexString(allText, length);
            Log.i("blb", TAG + " result: " + result);
            if (result.contains("aa558a")) {
                int pos = result.indexOf("aa558a");
                int index = pos / 2;

                int count = 0;
                if (index + 3 < length) {
                    count = (allText[index + 3] - 1) / 4;
                    int maxCount = (length - index - 6) / 4;
                    if (count > maxCount) {
                        count = maxCount;
                    }
                }
                if (count > 0) {
                    ByteBuffer buffer = ByteBuffer.allocate(100);
                    buffer.order(ByteOrder.BIG_ENDIAN);

                    byte[] eventArr = new byte[4];
                    int[] tmp = new int[count];
                    for (int i = 0; i < count; i++) {
                        System.arraycopy(allText, index + 4 * i + 6, eventArr, 0, 4);
                        Log.i("blb", TAG + ", source sample:" + bytesToHexString(eventArr, 4));
                        // ByteBuffer.wrap starts in big-endian order, so bytes 00 00 01 2c read as
                        // 300.
                        ByteBuffer buf = ByteBuffer.wrap(eventArr);
                        tmp[i] = buf.getInt();
                        buffer.clear();
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.symetia.holter.event");
                    intent.putExtra("ecg_holter_event_list", tmp);
                    mContext.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.symetia.holter.event");
                    mContext.sendBroadcast(intent);
                }
            }
            // The total-time request follows 400 ms later in each case that does not throw.
            mHandlerEvent.sendEmptyMessageDelayed(HOLTER_COLLECT_TOTAL_TIME, 400);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Selects reader 17 before writing, so the reply goes to readHolterCollectTotalTime. The six
     * bytes use the same layout as the other requests: byte 4 is the XOR of bytes 2 and 3, and
     * byte 5 is 0xCB.
     */
    private void sendCmdToGetCollectTotalTime() {
        DATA_READ_TYPE_FLAG = 17;
        if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
            // Each send method starts the capture thread if there is none, then enables reading.
            if (mReadThread == null) {
                mReadThread = new CaptureThread(50);
                mReadThread.start();
            }
            mEnRead = true;
            byte[] tmp = new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x0E, (byte) 0x00, (byte) 0x0E, (byte) 0xCB};
            try {
                mBTOutputStream.write(tmp, 0, tmp.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for the event list with reader 13 selected. Returns the hex text of the written
     * command, or an empty string when the device is not version 2 or the write fails.
     */
    public String sendCmdToGetCollectEvent() {
        DATA_READ_TYPE_FLAG = 13;
        if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
            if (mReadThread == null) {
                mReadThread = new CaptureThread(50);
                mReadThread.start();
            }
            mEnRead = true;
            byte[] tmp = new byte[6];
            tmp[0] = (byte) 0xAA;
            tmp[1] = (byte) 0x55;
            tmp[2] = (byte) 0x0A;
            tmp[3] = (byte) 0x00;
            // Byte 4 is the XOR of bytes 2 and 3; here 0x0A ^ 0x00 = 0x0A.
            tmp[4] = (byte) (tmp[2] ^ tmp[3]);
            tmp[5] = (byte) 0xCB;
            try {
                mBTOutputStream.write(tmp, 0, tmp.length);
                return bytesToHexString(tmp, tmp.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Asks for the collect start time with reader 12; the return value follows the same rule as in
     * sendCmdToGetCollectEvent.
     */
    public String sendCmdToGetCollectTime() {
        DATA_READ_TYPE_FLAG = 12;
        if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
            if (mReadThread == null) {
                mReadThread = new CaptureThread(50);
                mReadThread.start();
            }
            mEnRead = true;
            Log.i("blb", TAG + ": run version 2 cmd to get collect time");
            byte[] tmp = new byte[6];
            tmp[0] = (byte) 0xAA;
            tmp[1] = (byte) 0x55;
            tmp[2] = (byte) 0x09;
            tmp[3] = (byte) 0x00;
            tmp[4] = (byte) (tmp[2] ^ tmp[3]);
            tmp[5] = (byte) 0xCB;
            try {
                mBTOutputStream.write(tmp, 0, tmp.length);
                String tmpStr = bytesToHexString(tmp, tmp.length);
                Log.i("blb", TAG + ":" + tmpStr);
                return tmpStr;
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("blb", TAG + ", write get time cmd to device error:" + e.getMessage());
            }
        }
        return "";
    }

    private SelfDialogMix mDeviceInBootDialog;
    private SelfDialogMix mSelectUpgradeDialog;
    private SelfDialogMix mForceUpgradeDialog;
    private SelfDialogMix mNotUpgradeVersionKnows;

    /**
     * Asks for the device status with reader 4. It is called from the capture thread right after a
     * version 2 reply is parsed.
     */
    public void sendDeviceStatusCmdToDevice() {
        DATA_READ_TYPE_FLAG = 4;
        if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
            if (mReadThread == null) {
                mReadThread = new CaptureThread(50);
                mReadThread.start();
            }
            mEnRead = true;
            byte[] tmp = new byte[6];
            tmp[0] = (byte) 0xAA;
            tmp[1] = (byte) 0x55;
            tmp[2] = (byte) 0x0C;
            tmp[3] = (byte) 0x00;
            tmp[4] = (byte) (tmp[2] ^ tmp[3]);
            tmp[5] = (byte) 0xCB;
            try {
                mBTOutputStream.write(tmp);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("blb", "write device status error");
            }
        }
    }

    /**
     * Opens a socket to mCurBTDevAddr through BluetoothConnector; a failure is broadcast and
     * leaves mBTSocket null. With no address, nothing is tried, and the result only reflects the
     * existing static socket.
     */
    public boolean getRemoteDeviceSocket() {
        BluetoothDevice mDevice = null;
        if (mCurBTDevAddr != null) {
            mDevice = mBTAdapter.getRemoteDevice(mCurBTDevAddr);
            BluetoothConnector connector = new BluetoothConnector(mContext, mDevice, true, mBTAdapter, null);
            Log.i("blb", "-----connect before");
            try {
                mBTSocket = connector.connect();
                Log.i("blb", "------------connect");
            } catch (Exception e1) {
                mBTSocket = null;
                Log.i("blb", "-------get failed");
                Intent intent = new Intent();
                intent.setAction("com.symetia.device.connected.failed");
                mContext.sendBroadcast(intent);
            }
        }
        return mBTSocket != null;
    }

    /**
     * Takes both streams from the socket, announces the connection and cancels the pending
     * discovery timeout, then starts the version query. If the socket is null or a stream call
     * throws, both streams go back to null and no query is sent.
     */
    public void getRemoteStream() {
        try {
            mBTInputStream = mBTSocket.getInputStream();
            mBTOutputStream = mBTSocket.getOutputStream();
            Log.i("blb", "----get socket successful:");
            if (mBTInputStream != null && mBTOutputStream != null) {
                Intent intent = new Intent();
                intent.setAction("com.symetia.device.connected");
                mSourceActivity.sendBroadcast(intent);

                mHandlerEvent.removeMessages(DISCOVER_FINISHED);
            }

            judgeRemoteDeviceVersionUpgradeOrNot();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("blb", "----------e:" + e.toString());
            mBTOutputStream = null;
            mBTInputStream = null;
        }
    }

    /**
     * Selects reader 6 and starts the capture thread here, after the streams exist, because the
     * thread reads mBTInputStream only once when it starts. Two version requests go out on one
     * Timer, one format at 200 ms and the other at 400 ms. The reader accepts whichever reply
     * header it finds first.
     */
    public void judgeRemoteDeviceVersionUpgradeOrNot() {
        DATA_READ_TYPE_FLAG = 6;
        if (mReadThread == null) {
            mReadThread = new CaptureThread(50);
            mEnRead = true;
            mReadThread.start();
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    byte[] cmd = new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0xAA, (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x5D};
                    mBTOutputStream.write(cmd);
                    Log.i("blb", "---version cmd1 write 1.0 version cmd");
                } catch (Exception e) {
                    Log.i("blb", "----write 1.0 version cmd error");
                }
            }
        }, 200);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    byte[] cmd = new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x06, (byte) 0x00, (byte) 0x06, (byte) 0xCB};
                    mBTOutputStream.write(cmd);
                    Log.i("blb", "----version cmd2 write 2.0 cmd");
                } catch (Exception e) {
                    Log.i("blb", "----write 2.0 version cmd error");
                }
            }
        }, 400);
    }

    /**
     * Repeating command state: mTimerFree2 and mTaskFree2 are set and cleared together,
     * mFreeSignal2 gates each write, and write failures are counted in mFreeErrorCount2.
     */
    private Timer mTimerFree2;
    private TimerTask mTaskFree2;
    private boolean mFreeSignal2;
    private int mFreeErrorMaxCount2 = 30;
    private byte[] mFreeCmd2 = new byte[]{(byte) 0xAA, (byte) 0x58, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xCB};
    private int mFreeErrorCount2;
    private int mWriteFreeCmdCount = 0;

    /**
     * Selects reader 0, so bytes arriving now are left unread, and starts a timer that writes
     * mFreeCmd2 after 1 s and then every 4 s. Each write happens only while mFreeSignal2 is set
     * and the stream exists. A write failure cancels the timer and clears both fields, so a later
     * call builds a new one. The collect-time request follows 600 ms after this call, on
     * mHandlerEvent.
     */
    private void writeFreeCmdToDevice() {
        this.DATA_READ_TYPE_FLAG = 0;
        this.mFreeErrorCount2 = 0;
        if (this.mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
            try {
                if (this.mReadThread == null) {
                    this.mReadThread = new CaptureThread(50);
                    this.mReadThread.start();
                }
                this.mEnRead = true;
                // A timer already running is kept, so repeated calls do not stack writers.
                if (this.mTimerFree2 == null && this.mTaskFree2 == null) {
                    this.mTimerFree2 = new Timer();
                    this.mTaskFree2 = new TimerTask() {
                        @Override
                        public void run() {
                            if (BTHolterPlaybackTool.this.mFreeSignal2 && BTHolterPlaybackTool.this.mBTOutputStream != null) {
                                try {
                                    BTHolterPlaybackTool.this.mBTOutputStream.write(BTHolterPlaybackTool.this.mFreeCmd2, 0, BTHolterPlaybackTool.this.mFreeCmd2.length);
                                    BTHolterPlaybackTool.this.mWriteFreeCmdCount++;
                                    Log.i("blb", "-----------result write cmd blb receive" + BTHolterPlaybackTool.this.mWriteFreeCmdCount);
                                } catch (IOException e) {
                                    Log.i("blb", "-----------result free error blb receive");
                                    BTHolterPlaybackTool.this.mFreeErrorCount2++;
                                    e.printStackTrace();
                                    if (BTHolterPlaybackTool.this.mFreeErrorCount2 >= BTHolterPlaybackTool.this.mFreeErrorMaxCount2) {
                                        BTHolterPlaybackTool.this.mFreeSignal2 = false;
                                    }
                                    try {
                                        BTHolterPlaybackTool.this.mTimerFree2.cancel();
                                    } catch (Exception e2) {
                                        Log.i("blb", "cancel free timer 2 exception");
                                    } finally {
                                        BTHolterPlaybackTool.this.mTimerFree2 = null;
                                        BTHolterPlaybackTool.this.mTaskFree2 = null;
                                    }
                                }
                            }
                        }
                    };
                    this.mTimerFree2.schedule(this.mTaskFree2, 1000, 4000L);
                }
                this.mFreeSignal2 = true;
                //发送命令
                mHandlerEvent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCmdToGetCollectTime();
                    }
                }, 600);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Read position of the playback scan in mDataReceiveTotal, wrapped below 154000.
     */
    private int mIndexTotalRead;
    /**
     * Totals of bytes written and scanned over the whole session, without wrapping; their
     * difference is how much still waits to be scanned.
     */
    private long mIndexTotalWriteBytes;
    private long mIndexTotalReadBytes;
    /**
     * Ring size for positions. The array is 2000 bytes longer, and bytes written past 154000 are
     * also copied to the start, so a package that crosses the end can still be read in one piece.
     */
    private int MAX_EFFECTIVE_LENGTH = 154000;
    private byte[] mDataReceiveTotal = new byte[156000];

    private int mCurrentPointerWriteIndex2;
    /**
     * Each read takes at most 780 bytes, the buffer size less 20, which keeps dealReceiveData
     * inside the 156000-byte array.
     */
    int readBufferSize = 800;
    byte[] firstReadBuffer = new byte[readBufferSize];
    int firstReadLength = 0;
    byte[] secondReadBuffer = new byte[readBufferSize];
    int secondReadLength = 0;
    /**
     * Picks which of the two read buffers the next playback read fills; it flips only after a read
     * that returned data.
     */
    boolean readingSecondBuffer = false;
    private int ATotalPackageLength = 265;

    /**
     * Copies one read into the ring. Bytes at positions 154000 or above are written twice, at
     * their place and 154000 lower, and the write position wraps once it reaches 154800. Starting
     * at 153900, a 780-byte read fills 153900 to 154679, copies its last 680 bytes to 0 to 679,
     * and leaves 154680. The next 780 bytes fill 154680 to 155459 and 680 to 1459, and the
     * position becomes 155460 % 154000 = 1460.
     */
    public void dealReceiveData(byte[] readData, int length) {
        Log.i("blb", "-----write index:" + mIndexTotal + ", write string:" + bytesToHexString(readData, length));
        // From below 154000 the position moves at most 780, so it stays under 154800 and the wrap
        // is left to a later call.
        if (mIndexTotal < MAX_EFFECTIVE_LENGTH) {
            for (int i = 0; i < length; i++) {
                mDataReceiveTotal[mIndexTotal + i] = readData[i];
                if (mIndexTotal + i >= MAX_EFFECTIVE_LENGTH) {
                    mDataReceiveTotal[mIndexTotal + i - MAX_EFFECTIVE_LENGTH] = readData[i];
                }
            }
            mIndexTotal += length;
        } else if (mIndexTotal >= MAX_EFFECTIVE_LENGTH + 800) {
            for (int i = 0; i < length; i++) {
                mDataReceiveTotal[mIndexTotal + i] = readData[i];
                mDataReceiveTotal[mIndexTotal + i - MAX_EFFECTIVE_LENGTH] = readData[i];
            }
            mIndexTotal = (mIndexTotal + length) % MAX_EFFECTIVE_LENGTH;
            Log.i("blb", "write data length >= MAX_EFFECTIVE_LENGTH + 800");
        } else {
            for (int i = 0; i < length; i++) {
                mDataReceiveTotal[mIndexTotal + i] = readData[i];
                mDataReceiveTotal[mIndexTotal + i - MAX_EFFECTIVE_LENGTH] = readData[i];
            }
            mIndexTotal += length;
            if (mIndexTotal >= MAX_EFFECTIVE_LENGTH + 800) {
                mIndexTotal = mIndexTotal % MAX_EFFECTIVE_LENGTH;
            }
        }
        // Counted without wrapping so the check timer can compare it with mIndexTotalReadBytes.
        mIndexTotalWriteBytes += length;
    }

    /**
     * Builds lowercase two-digit hex for the first length bytes, so {0x0A, 0xCB} gives "0acb"; the
     * readers compare this text with lowercase patterns. Returns null for a null or empty array.
     * Returns an empty string when length is 0 or negative, as after a read that returned -1.
     */
    public static String bytesToHexString(byte[] src, int length) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        } else {
            for (int i = 0; i < length; i++) {
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Ends a session: unregisters the receiver, stops the capture loop, and closes the socket and
     * streams. It stops the free, check and resend timers, resets the ring positions and the
     * version values in BluetoothConfig, and removes pending event-list and total-time messages.
     * Each step has its own try, so a null field or an unregistered receiver does not stop the
     * rest.
     */
    public void destroyResource() {
        try {
            mContext.unregisterReceiver(mBTReceiver);
        } catch (Exception e1) {
        }

        mEnRead = false;
        // Dropping the reference lets the next send method start a new capture thread; the old one
        // ends when it next sees mEnRead false.
        mReadThread = null;
        if (mBTSocket != null) {
            try {
                mBTSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBTSocket = null;
        }
        try {
            mBTOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mBTOutputStream = null;
        }
        try {
            mBTInputStream.close();
        } catch (Exception e1) {

        } finally {
            mBTInputStream = null;
        }

        mFreeSignal2 = false;
        try {
            mTimerFree2.cancel();
        } catch (Exception e) {
            Log.i("blb", "cancel timer exception");
        } finally {
            mTimerFree2 = null;
        }
        try {
            mTaskFree2.cancel();
        } catch (Exception e1) {

        } finally {
            mTaskFree2 = null;
        }

        mIndexTotal = 0;
        mIndexTotalReadBytes = 0;
        mIndexTotalRead = 0;
        mIndexTotalWriteBytes = 0;

        try {
            mCheckResultTimerTask2.cancel();
        } catch (Exception e) {

        } finally {
            mCheckResultTimerTask2 = null;
        }
        try {
            mCheckResultTimer2.cancel();
        } catch (Exception e) {
        } finally {
            mCheckResultTimer2 = null;
        }
        cancelWriteLostCmdTimer();

        firstReadLength = 0;
        secondReadLength = 0;

        // Clears the version values shared through BluetoothConfig, so their readers no longer see
        // this device's version.
        BluetoothConfig.currentVersion = 0.0f;
        BluetoothConfig.versionMessage = "";
        BluetoothConfig.deviceVersionFlag = 0;

        if (mHandlerEvent != null) {
            if (mHandlerEvent.hasMessages(HOLTER_COLLECT_EVENT_LIST)) {
                mHandlerEvent.removeMessages(HOLTER_COLLECT_EVENT_LIST);
            }
        }
        if (mHandlerEvent != null) {
            if (mHandlerEvent.hasMessages(HOLTER_COLLECT_TOTAL_TIME)) {
                mHandlerEvent.removeMessages(HOLTER_COLLECT_TOTAL_TIME);
            }
        }
    }

    /**
     * The single reader of the socket. While mEnRead is set, it waits 10 ms when nothing is
     * available and otherwise hands the stream to the reader picked by DATA_READ_TYPE_FLAG. Each
     * reader does its own read, so a flag change takes effect on the next chunk. Any exception
     * that reaches this loop ends the thread.
     */
    class CaptureThread extends Thread {
        public CaptureThread(int interval) {
            this.pollIntervalMs = interval;
        }

        private int pollIntervalMs = 50;

        @Override
        public void run() {
            Log.i("loop", "enter capture thread");
            try {
                // The stream is taken once at start. If it is null the thread returns, and because
                // mReadThread stays set, no new thread is started until destroyResource clears it.
                InputStream mInputStream = mBTInputStream;
                if (mInputStream == null)
                    return;

                while (mEnRead) {
                    Log.i("blb", "thread is in running:" + getId());
                    try {
                        int havaData = mInputStream.available();
                        if (havaData <= 0) {
                            Thread.sleep(10);
                            continue;
                        }
                        Log.i("blb", "thread is running");

                        if (DATA_READ_TYPE_FLAG == 0) {
                            // free command mode, nothing is read
                        } else if (DATA_READ_TYPE_FLAG == 6) {
                            sendStartCmdToDeviceAfterReadVersion(mInputStream);
                        } else if (DATA_READ_TYPE_FLAG == 4) {
                            readDeviceStatusInReadThread(mInputStream);
                        } else if (DATA_READ_TYPE_FLAG == 12) {
                            readCollectTimeFromDevice(mInputStream);
                        } else if (DATA_READ_TYPE_FLAG == 13) {
                            readCollectEventFromDevice(mInputStream);
                        } else if (DATA_READ_TYPE_FLAG == 15) {
                            Log.i("blb", "read data from 15");
                            readHolterEcgDataFromDevice(mInputStream);
                        } else if (DATA_READ_TYPE_FLAG == 16) {
                        } else if (DATA_READ_TYPE_FLAG == 17) {
                            readHolterCollectTotalTime(mInputStream);
                        }
                    } catch (Exception e) {
                        Log.e("blb", "-----exception read:" + e.getMessage());
                        e.printStackTrace();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads up to 780 bytes into the current buffer and passes them straight to dealReceiveData on
     * this thread. An IOException is logged and the call returns with nothing stored, because the
     * length was reset to 0 after its last use.
     */
    public void readHolterEcgDataFromDevice(InputStream mInputStream) {
        Log.i("blb", "------read data from device:");
        if (!readingSecondBuffer) { //read from first place
            Log.i("blb", "-----read one");
            try {
                firstReadLength = mInputStream.read(firstReadBuffer, 0, firstReadBuffer.length - 20);
                Log.i("blb", "-----read one" + firstReadLength);
            } catch (IOException e) {
                Log.i("blb", e.toString());
                e.printStackTrace();
            }
            if (firstReadLength > 0) {
                readingSecondBuffer = !readingSecondBuffer;
                //deal with read data from first buffer
                dealReceiveData(firstReadBuffer, firstReadLength);
                Log.i("blb", "------------result1:" + bytesToHexString(firstReadBuffer, firstReadLength) + ", realLen:" + firstReadLength);
                firstReadLength = 0;
            }
        } else {
            Log.i("blb", "-----read two");
            try {
                secondReadLength = mInputStream.read(secondReadBuffer, 0, secondReadBuffer.length - 20);
                Log.i("blb", "-----read two:" + secondReadLength);
            } catch (IOException e) {
                Log.i("blb", e.toString());
                e.printStackTrace();
            }
            //deal with read data from second buffer
            if (secondReadLength > 0) {
                readingSecondBuffer = !readingSecondBuffer;
                dealReceiveData(secondReadBuffer, secondReadLength);
                Log.i("blb", "------------result2:" + bytesToHexString(secondReadBuffer, secondReadLength) + ", realLen:" + secondReadLength);
                secondReadLength = 0;
            }
        }
    }

    /**
     * Starts a timed search and copies the address list, so remoteMacs must not be null. It stores
     * the activity here and in BluetoothConfig for the status dialog. The receiver is registered
     * on the application context after first unregistering it, so it is not registered twice.
     * Discovery restarts, and after timeDelayed ms DISCOVER_FINISHED cancels it; any earlier
     * timeout message is removed first.
     */
    public void searchDevice(ArrayList<String> remoteMacs, Activity activity, int timeDelayed) {
        mTargetMacs.clear();
        for (int i = 0; i < remoteMacs.size(); i++) {
            mTargetMacs.add(remoteMacs.get(i));
        }
        mSourceActivity = activity;
        BluetoothConfig.activity = activity;
        mContext = mSourceActivity.getApplicationContext();
        //register receiver
        try {
            mContext.unregisterReceiver(mBTReceiver);
        } catch (Exception e) {

        }
        mContext.registerReceiver(mBTReceiver, mBTIntentFilter);
        //discover
        if (mBTAdapter.isDiscovering()) {
            mBTAdapter.cancelDiscovery();
        }
        mTimeDelayed = timeDelayed;
        mReceiveRemoteDeviceFlag = true;
        mBTAdapter.startDiscovery();
        // Reset after discovery starts; the receiver's discovery-finished branch reads it.
        mFoundTargetDevice = false;
        mHandlerEvent.removeMessages(DISCOVER_FINISHED);
        mHandlerEvent.sendEmptyMessageDelayed(DISCOVER_FINISHED, mTimeDelayed);
    }

    /**
     * Builds the filter for the four broadcasts that mBTReceiver handles and takes the default
     * adapter used for discovery and connecting.
     */
    public BTHolterPlaybackTool() {
        super();
        mTargetMacs = new ArrayList<>();
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        Log.i("blb", TAG + ", is enable:" + mBTAdapter.isEnabled());
        mBTIntentFilter = new IntentFilter();
        mBTIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mBTIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        mBTIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mBTIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // Publishes this instance through ECGGlobalSettings.
        ECGGlobalSettings.g_btHolterReceiveData = this;
        mCompletePackageData2List = new ArrayList<>();
    }

    private List<CompletePackageData2> mCompletePackageData2List;

    /**
     * Sequences still missing. The scan timer adds and removes entries while the resend timer
     * walks the list, so both lock on the list itself.
     */
    private List<LostPackage> mLostPackageArrays = new ArrayList<>();

    private TimerTask mTimerTaskSendLostCmd;

    private Timer mWriteLostCmdTimer;

    /**
     * Starts one playback session: resets the ring, the scan state and all 2000 slots, and selects
     * reader 15. It writes an 11-byte request carrying time as four big-endian bytes. Bytes 2 to 4
     * are 08, 04 and their XOR 0C, byte 9 is the XOR of the four time bytes, and byte 10 is 0xCB.
     * For example, time 1 gives aa5508040c0000000101cb. Afterwards it starts the scan timer and
     * the resend timer.
     */
    public void sendHolterPlayBackCmd(int time) {
        DATA_READ_TYPE_FLAG = 15;
        firstReadLength = 0;
        secondReadLength = 0;
        readingSecondBuffer = false;
        mIndexTotal = 0;
        mIndexTotalWriteBytes = 0;
        mIndexTotalRead = 0;
        mIndexTotalReadBytes = 0;
        mCompletePackageData2List.clear();
        mLostPackageArrays.clear();
        mLastReceiveDataFrameSequence = -1;
        mGroup256Count2 = 0;
        mTotalPackageIndex2 = 0;
        // Set to 0 here and replaced by the first package's sequence in checkAndConstructObject2.
        mFistPackageDistanceFrom0_2 = 0;
        mLastReceive0PackageCountIndex = 0;
        for (int i = 0; i < mCompletePackageDataBuffer2.length; i++) {
            mCompletePackageDataBuffer2[i] = null;
            mCompletePackageDataBufferFlag2[i] = false;
        }

        mBlockCount2 = 0;

        if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
            if (mReadThread == null) {
                mReadThread = new CaptureThread(50);
                mReadThread.start();
            }
            mEnRead = true;
            byte[] tmp = new byte[11];
            tmp[0] = (byte) 0xAA;
            tmp[1] = (byte) 0x55;
            tmp[2] = (byte) 0x08;
            tmp[3] = (byte) 0x04;
            tmp[4] = (byte) (tmp[2] ^ tmp[3]);

            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.putInt(time);
            byte[] timeBytes = byteBuffer.array();
            System.arraycopy(timeBytes, 0, tmp, 5, 4);
            byte checkBit = timeBytes[0];
            for (int i = 1; i < 4; i++) {
                checkBit ^= timeBytes[i];
            }
            tmp[9] = checkBit;
            tmp[10] = (byte) 0xCB;
            try {
                mBTOutputStream.write(tmp);
                String s = bytesToHexString(tmp, tmp.length);
                Log.i("blb", "holter cmd str:" + s);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("blb", "write holter cmd to device exception:" + e.getMessage());
            }
            //判断是否在读
            Timer oldCheckTimer = mCheckResultTimer2;
            // Any previous scan timer is cancelled before the new one replaces it.
            if (oldCheckTimer != null) {
                oldCheckTimer.cancel();
            }
            mCheckResultTimer2 = new Timer();
            mCheckResultTimerTask2 = new TimerTask() {
                @Override
                public void run() {
                    if (!mReadFlag2) {

                    } else {
                        // Scans only while more than two package lengths of written bytes are
                        // unscanned, so the window given to checkAndConstructObject2 always holds
                        // received data. Scanned bytes advance by how far the scan moved. A
                        // position at 154000 or beyond wraps, which works because that area
                        // mirrors the start of the ring.
                        if (mIndexTotalReadBytes < mIndexTotalWriteBytes - ATotalPackageLength2 * 2) {
                            int checkResult2 = checkAndConstructObject2(mDataReceiveTotal, mIndexTotalRead, mIndexTotalRead + ATotalPackageLength2 * 2);
                            mIndexTotalReadBytes = mIndexTotalReadBytes + checkResult2 - mIndexTotalRead;
                            if (checkResult2 >= MAX_EFFECTIVE_LENGTH) {
                                checkResult2 = checkResult2 % MAX_EFFECTIVE_LENGTH;
                            }
                            mIndexTotalRead = checkResult2;
                            Log.i("blb", "------------mIndexTotalRead1:" + mIndexTotalRead + ", indextotal:" + mIndexTotal);
                        }
                        // A tick where neither position moved counts toward a stall; any movement
                        // resets the count.
                        if (mLastRead2 == mIndexTotalRead && mLastTotal2 == mIndexTotal) {
                            mBlockCount2++;
                        } else {
                            mBlockCount2 = 0;
                        }
                        mLastRead2 = mIndexTotalRead;
                        mLastTotal2 = mIndexTotal;

                        Log.i("blb", "blockCount2:" + mBlockCount2);
                        // After 125 still ticks the session ends. Scanning stops, both timers are
                        // cancelled, and the filled slots from 0 to the newest index are gathered
                        // in slot order. Then either a no-data broadcast or the saved file path is
                        // sent.
                        if (mBlockCount2 >= mBlockMaxCount2) {
                            Log.i("blb", "arrange block max, stop check data from bluetooth device");
                            mReadFlag2 = false;
                            try {
                                mCheckResultTimer2.cancel();
                            } catch (Exception e) {
                                Log.i("blb", "----cancel check timer 2 exception");
                            } finally {
                                mCheckResultTimer2 = null;
                            }
                            try {
                                mCheckResultTimerTask2.cancel();
                            } catch (Exception e) {
                                Log.i("blb", "cancel check task error");
                            } finally {
                                mCheckResultTimerTask2 = null;
                            }
                            cancelWriteLostCmdTimer();

                            mCompletePackageData2List.clear();

                            // Empty slots are skipped, so the saved file holds only received
                            // packages, in slot order.
                            for (int i = 0; i <= mTotalPackageIndex2 && i < mCompletePackageDataBuffer2.length; i++) {
                                if (mCompletePackageDataBuffer2[i] != null) {
                                    mCompletePackageData2List.add(mCompletePackageDataBuffer2[i]);
                                }
                            }
                            if (mCompletePackageData2List == null || mCompletePackageData2List.size() == 0) {
                                Intent intent1 = new Intent();
                                intent1.setAction("com.symetia.holter.time.fixed.ecg.no.data");
                                mCompletePackageData2List.clear();
                                mContext.sendBroadcast(intent1);
                            } else {
                                // The current time in milliseconds is passed as the name argument,
                                // and the returned path goes into the broadcast.
                                String fileName = BtTools.getInstance().saveCompletePackages2(mCompletePackageData2List, System.currentTimeMillis() + "");
                                Intent intent1 = new Intent();
                                intent1.setAction("com.symetia.holter.time.fixed.ecg");
                                intent1.putExtra("ecg_local_holter_bin_path", fileName);
                                mCompletePackageData2List.clear();
                                mContext.sendBroadcast(intent1);
                            }
                            return;
                        } else {
                            Log.i("blb", "------------------read and total's index:" + mIndexTotalRead + ", " + mIndexTotal + ", blockCount:" + mBlockCount2);
                        }
                    }
                }
            };
            mReadFlag2 = true;
            // Scanning starts after 1 s and repeats every 16 ms at a fixed rate.
            mCheckResultTimer2.scheduleAtFixedRate(mCheckResultTimerTask2, 1000, 16);

            // periodically asks the device again for packages that are still missing
            cancelWriteLostCmdTimer();
            mWriteLostCmdTimer = new Timer();
            // Each tick sends at most one request. It walks the list in order, and the first entry
            // never requested, or last requested 200 ms or more ago, gets a six-byte command: 0xAA
            // 0x58, the sequence, 1, the XOR of those two, and 0xCB. Entries asked for less than
            // 200 ms ago are passed over. The finally block returns after the first attempt even
            // if the write failed.
            mTimerTaskSendLostCmd = new TimerTask() {
                @Override
                public void run() {
                    synchronized (mLostPackageArrays) {
                        if (mLostPackageArrays.size() != 0 && mWriteLostCmdFlag) {
                            LostPackage lost = null;
                            for (int i = 0; i < mLostPackageArrays.size(); i++) {
                                lost = mLostPackageArrays.get(i);
                                if (!lost.isReceived()) {
                                    if (!lost.isWriteCmdSent()) {
                                        byte seq = lost.getSequence();
                                        byte[] cmd = new byte[6];
                                        cmd[0] = (byte) 0xAA;
                                        cmd[1] = (byte) 0x58;
                                        cmd[2] = (byte) seq;
                                        cmd[3] = (byte) 1;
                                        cmd[4] = (byte) (cmd[2] ^ cmd[3]);
                                        cmd[5] = (byte) 0xCB;
                                        try {
                                            mBTOutputStream.write(cmd);
                                            lost.setWriteCmdFlag(true);
                                            long timeStamp = System.currentTimeMillis();
                                            lost.setTimeStamp(timeStamp);
                                            lost.recordWriteTime(timeStamp);
                                            Log.i("blb", "lost information: write lost cmd to device, info:" + lost);
                                            return;
                                        } catch (IOException e) {
                                            Log.i("blb", "lost information: write lost package exception");
                                            e.printStackTrace();
                                        } finally {
                                            Log.i("blb", "lost information: have written lost cmd to device, info:" + lost);
                                            return;
                                        }
                                    } else {
                                        if (System.currentTimeMillis() - lost.getTimeStamp() >= 200) {
                                            byte seq = lost.getSequence();
                                            byte[] cmd = new byte[6];
                                            cmd[0] = (byte) 0xAA;
                                            cmd[1] = (byte) 0x58;
                                            cmd[2] = (byte) seq;
                                            cmd[3] = (byte) 1;
                                            cmd[4] = (byte) (cmd[2] ^ cmd[3]);
                                            cmd[5] = (byte) 0xCB;
                                            try {
                                                mBTOutputStream.write(cmd);
                                                lost.setWriteCmdFlag(true);
                                                long timeStamp = System.currentTimeMillis();
                                                lost.setTimeStamp(timeStamp);
                                                lost.recordWriteTime(timeStamp);
                                                Log.i("blb", "lost information: write lost cmd to device, info:" + lost);
                                                return;
                                            } catch (IOException e) {
                                                Log.i("blb", "lost information: write lost package exception");
                                                e.printStackTrace();
                                            } finally {
                                                Log.i("blb", "lost information: have written lost cmd to device, info:" + lost);
                                                return;
                                            }
                                        } else {
                                            Log.i("blb", "lost information: time is not delayed:" + lost + ", size:" + mLostPackageArrays.size());
                                        }
                                    }
                                } else {
                                    Log.i("blb", "lost information: have receive lost package in timer task, info:" + lost);
                                }
                            }
                        }
                    }
                }
            };
            // Resends start after 500 ms and are checked every 200 ms.
            mWriteLostCmdTimer.schedule(mTimerTaskSendLostCmd, 500, 200);
        }
    }

    /**
     * Maintains the list of sequences to ask for again; nothing is written to the device here.
     * isLost false adds the sequence unless it is already listed, and true removes it because its
     * package has arrived.
     */
    public synchronized void notifyLostPackageStatusToDevice(byte sequence, boolean isLost) {
        //判断这个包是否存在于集合
        synchronized (mLostPackageArrays) {
            int s = -1;
            LostPackage lostPackage = null;
            if (!isLost) {
                s = 0;
                // s counts entries passed before a match, so reaching the list size means no entry
                // holds this sequence.
                for (int i = 0; i < mLostPackageArrays.size(); i++) {
                    lostPackage = mLostPackageArrays.get(i);
                    if (lostPackage.getSequence() == sequence) {
                        Log.i("blb", "lost information: lost package is in list, index" + i + ", size:" + mLostPackageArrays.size() + ", sequence index:" + sequence);
                        break;
                    }
                    s++;
                }
                if (s == mLostPackageArrays.size()) {
                    LostPackage tmp = new LostPackage(sequence);
                    mLostPackageArrays.add(tmp);
                    Log.i("blb", "lost information: lost package not in list, add to list, sequence:" + sequence + ", size:" + mLostPackageArrays.size());
                }
            } else {
                // Adds never create duplicates, so at most one entry is removed.
                for (int i = 0; i < mLostPackageArrays.size(); i++) {
                    lostPackage = mLostPackageArrays.get(i);
                    if (lostPackage.getSequence() == sequence) {
                        LostPackage lost = mLostPackageArrays.remove(i);
                        Log.i("blb", "lost information: remove from lost package list, sequence:" + sequence + ", size:" + mLostPackageArrays.size() + ", time differ value:");
                    }
                }
            }
        }
    }

    /**
     * Reads one chunk and looks for a version header. A 0xAA 0x55 0x86 start with at least 11
     * bytes read marks version 2, which is shared through BluetoothConfig and followed at once by
     * the status request. A 0xAA 0x55 0xAA start marks version 1, which stops the chain. If
     * neither is found, DATA_READ_TYPE_FLAG stays 6 and the next chunk is tried the same way.
     */
    private void sendStartCmdToDeviceAfterReadVersion(InputStream mBTInputStream) {
        Log.i("blb", "----read versionData:");
        byte[] allText = new byte[300];
        int length = 0;
        //读版本信息
        try {
            length = mBTInputStream.read(allText);
            String versionMsg = bytesToHexString(allText, length);
            Log.i("blb", "----version msg:" + versionMsg);
            // The raw hex is stored even when no header matches.
            BluetoothConfig.versionMessage = versionMsg;
            for (int i = 0; i < length - 3; i++) {
                if (i + 10 < length && allText[i] == (byte) 0xAA && allText[i + 1] == (byte) 0x55 && allText[i + 2] == (byte) 0x86) {
                    Log.i("blb", "---2.0 remote device is connected");
                    mDeviceVersionFlag = REMOTE_DEVICE_VERSION_2;
                    // Bytes 9 and 10 are joined as text with a dot and parsed, so 2 and 13 give
                    // 2.13.
                    mCurrentVersionDetails = Float.parseFloat(allText[i + 9] + "." + allText[i + 1 + 9]);
                    BluetoothConfig.currentVersion = mCurrentVersionDetails;
                    BluetoothConfig.deviceVersionFlag = mDeviceVersionFlag;

                    sendDeviceStatusCmdToDevice();
                    break;
                } else if (allText[i] == (byte) 0xAA && allText[i + 1] == (byte) 0x55 && allText[i + 2] == (byte) 0xAA) {
                    Log.i("blb", "---1.0 remote device is connected");
                    mDeviceVersionFlag = REMOTE_DEVICE_VERSION_1;
                    mCurrentVersionDetails = 1.0f;
                    BluetoothConfig.currentVersion = mCurrentVersionDetails;
                    BluetoothConfig.deviceVersionFlag = mDeviceVersionFlag;

                    Log.i("blb", TAG + ": current device not support holter");
                    break;
                }
            }
        } catch (Exception e) {
            Log.i("blb", "----read version msg error");
        }
    }
}
