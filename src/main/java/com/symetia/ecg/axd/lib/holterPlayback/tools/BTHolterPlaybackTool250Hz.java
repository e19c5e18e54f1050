/*
 * Finds an ECG recorder by Bluetooth discovery, connects to it, runs a fixed chain of query
 * commands, and then pulls stored 250 Hz recording packages back into a saved file. searchDevice
 * registers a receiver and starts discovery; a qualifying device is connected on a worker thread,
 * its streams are opened and version commands are written. A single ReadThread polls the input
 * stream and passes each reply to a parser chosen by DATA_READ_TYPE_FLAG, which every send method
 * sets before writing, so each reply is read as the answer to whichever command set the flag last.
 * Handler messages and delayed posts step from version to status, free timer, start time, event
 * list and total time. sendHolterPlayBackCmd resets the parsing state and starts two timers: one
 * parses the bytes that dealReceiveData stores in a shared ring buffer into numbered slots, the
 * other asks the device again for lost packages; results leave as broadcasts, and destroyResource
 * closes streams, timers and shared connection settings.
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
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData250Hz2;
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
 * Abstract so that a subclass supplies textFromDevice. The constructor stores each new instance in
 * a global setting and the socket field is static, so every instance works on the same socket.
 */
public abstract class BTHolterPlaybackTool250Hz {
    /**
     * During discovery a device qualifies only if its lower-cased name contains this string.
     */
    private String mTargetModel = "1612";

    private String TAG = "BTHolterPlaybackTool";

    private Activity mSourceActivity;

    private Context mContext;

    /**
     * Opened by searchDevice and cleared as soon as a qualifying device is chosen, so later found
     * broadcasts from the same discovery cannot start a second connection.
     */
    private boolean mReceiveRemoteDeviceFlag;

    /**
     * Set once a connection attempt starts; while it is true the discovery-finished broadcast does
     * not report a failed search.
     */
    private boolean mFoundTargetDevice;

    private BluetoothAdapter mBTAdapter;

    private InputStream mBTInputStream;

    private OutputStream mBTOutputStream;

    /**
     * Address allowlist copied in by searchDevice; when it is empty, the first qualifying device
     * found is connected.
     */
    private ArrayList<String> mTargetMacs;

    /**
     * Delay in milliseconds after which the DISCOVER_FINISHED message stops a discovery that is
     * still running.
     */
    private int mTimeDelayed;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this tool, so
     * messages and delayed posts run on that thread, not on the read thread or the timer threads.
     * Its messages drive the query chain one stage at a time.
     */
    private Handler mHandlerEvent = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == DISCOVER_FINISHED) {
                // Only stops discovery here; the not-connected report comes from the
                // discovery-finished broadcast handled by the receiver.
                if (mBTAdapter.isDiscovering()) {
                    mBTAdapter.cancelDiscovery();
                }
            }
            else if (what == START_TO_WRITE_FREE_CMD) {
                writeFreeCmdToDevice();
            }
            else if (what == HOLTER_COLLECT_EVENT_LIST) {
                sendCmdToGetCollectEvent();
            }
            else if (what == HOLTER_COLLECT_TOTAL_TIME) {
                sendCmdToGetCollectTotalTime();
            }
        }
    };

    /**
     * Message codes for mHandlerEvent; they only need to be distinct from each other.
     */
    private static final int DISCOVER_FINISHED = 120;
    private static final int START_TO_WRITE_FREE_CMD = 181;
    private static final int HOLTER_COLLECT_EVENT_LIST = 182;
    private static final int HOLTER_COLLECT_TOTAL_TIME = 183;

    private String mCurBTDevAddr;
    private String mTargetMac;
    /**
     * Static, so it survives the instance that opened it until destroyResource closes and clears
     * it.
     */
    public static BluetoothConnector.BluetoothSocketWrapper mBTSocket;

    //holter
    private static final long TIME_STAMP_D_VALUE = 200;
    /**
     * Selects the parser that ReadThread applies to the next available bytes: 6 version, 4 status,
     * 12 start time, 13 event list, 15 ECG data, 17 total time, while 0 leaves incoming bytes
     * unread.
     */
    private int DATA_READ_TYPE_FLAG;

    private SelfDialogMix mDeviceInBootDialog, mForceUpgradeDialog, mSelectUpgradeDialog, mNotUpgradeVersionKnows;

    //Timers
    private Timer mTimerFree2;
    /**
     * Together with mTimerFree2 this marks whether a free timer exists; writeFreeCmdToDevice
     * builds a new pair only when both are null.
     */
    private TimerTask mTaskFree2;
    /**
     * Re-request timer for lost packages; each playback command replaces it, and
     * cancelWriteLostCmdTimer clears both fields.
     */
    private Timer mWriteLostCmdTimer;
    private TimerTask mTimerTaskSendLostCmd;

    /**
     * Parsing timer created per playback command; it cancels itself once the data stream stalls.
     */
    private Timer mCheckResultTimer2;
    private TimerTask mCheckResultTimerTask2;

    /**
     * Fresh copy per accepted package, so the package object does not change when the ring buffer
     * is later overwritten.
     */
    private byte[] mDataToConstructObject2;
    private CompletePackageData250Hz2 mCompletePackageData250Hz2;

    /**
     * Write position in mDataReceiveTotal; wraps back near MAX_EFFECTIVE_LENGTH.
     */
    private int mIndexTotal;
    /**
     * Parse position in mDataReceiveTotal; wraps at MAX_EFFECTIVE_LENGTH, like the write position.
     */
    private int mIndexTotalRead;
    /**
     * Loop condition of ReadThread; destroyResource clears it so the thread leaves its loop on its
     * next check.
     */
    private boolean mEnRead;
    /**
     * Firmware version parsed from the version reply as major.minor, and the value
     * judgeDeviceSupportHolterOrNot compares.
     */
    private float mCurrentVersionDetails;

    /**
     * Running byte counts that never wrap; their difference is the number of stored but unparsed
     * bytes even after the ring positions have wrapped.
     */
    private long mIndexTotalReadBytes;
    private long mIndexTotalWriteBytes;

    /**
     * Counts every package that passes the check byte, including packages sent again, and is used
     * to decide when a sequence number 0 starts a new group.
     */
    private int mTotalReceivePackageCount2;
    /**
     * Slot of the newest in-order package; saving walks the slots from 0 up to this one.
     */
    private int mTotalPackageIndex2;
    private int mCurrentPointerWriteIndex2;
    /**
     * Gate checked by the free timer before each write; destroyResource clears it and a failed
     * write can clear it.
     */
    private boolean mFreeSignal2;

    //true: read into the second buffer next time
    boolean useSecondBuffer;

    /**
     * Filled in the constructor and registered with mBTReceiver by searchDevice.
     */
    private IntentFilter mBTIntentFilter;

    /**
     * Runs on the main thread for each discovery and ACL broadcast after searchDevice registers
     * it; it picks the device to connect, reports a disconnect of the connected device, and
     * reports a search that ended without a connection attempt.
     */
    private BroadcastReceiver mBTReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.bluetooth.device.action.FOUND")) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                String name = device.getName();
                Log.i("holterTool", "------------found device" + name);
                // A device qualifies only while a search is open, its name is non-null and
                // contains the model string ignoring case, and its address text begins with "00:".
                if (mTargetModel != null && mReceiveRemoteDeviceFlag && name != null
                        && name.toLowerCase().contains(mTargetModel) && device.getAddress().startsWith("00:")) {
                    Log.i("holterTool", "-------------name:" + device.getName() + ", address:" + device.getAddress());
                    // With an allowlist only a listed address connects, compared ignoring case;
                    // the flag is cleared before connecting so later found broadcasts are ignored.
                    if (mTargetMacs != null && mTargetMacs.size() != 0) {
                        for (int i = 0; i < mTargetMacs.size(); i++) {
                            if (mTargetMacs.get(i).equalsIgnoreCase(device.getAddress())) {
                                mReceiveRemoteDeviceFlag = false;
                                mTargetMac = mTargetMacs.get(i);
                                connectTargetDeviceInBackground(mTargetMac);
                                Log.i("holterTool", TAG + ", remote mac:" + mTargetMac);
                                break;
                            }
                        }
                    }
                    else {
                        mReceiveRemoteDeviceFlag = false;
                        mTargetMac = device.getAddress();
                        connectTargetDeviceInBackground(mTargetMac);
                    }
                }
            }
            if (action.equalsIgnoreCase("android.bluetooth.device.action.ACL_CONNECTED")) {
                //nothing to do on connect
            }
            // Only a disconnect of the address chosen in this search counts; other devices
            // dropping their links are ignored. Teardown follows the broadcast.
            if (action.equalsIgnoreCase("android.bluetooth.device.action.ACL_DISCONNECTED")
                    && isDisconnectedTarget(intent)) {
                Log.i("holterTool", TAG + ": device disconnected");
                Intent disconnectedIntent = new Intent();
                disconnectedIntent.setAction("com.symetia.device.disconnected");
                mContext.sendBroadcast(disconnectedIntent);
                destroyResource();
            }
            // When discovery ends without any connection attempt, a not-connected broadcast goes
            // out only if neither stream exists, and the pending timeout message is dropped
            // because discovery is already over.
            if (action.equalsIgnoreCase("android.bluetooth.adapter.action.DISCOVERY_FINISHED") && !mFoundTargetDevice) {
                Log.i("holterTool", "receive discover finish");
                if (mBTInputStream == null && mBTOutputStream == null) {
                    Intent notConnectedIntent = new Intent();
                    notConnectedIntent.setAction("com.symetia.device.not.connected");
                    mSourceActivity.sendBroadcast(notConnectedIntent);
                    mHandlerEvent.removeMessages(DISCOVER_FINISHED);
                }
            }
        }
    };

    //true: app mode, false: boot mode
    private boolean mDeviceStatusBootOrApp = true;

    /**
     * Values stored in mDeviceVersionFlag; the send methods act only on version 2.
     */
    public static final int REMOTE_DEVICE_VERSION_1 = 1;
    public static final int REMOTE_DEVICE_VERSION_2 = 2;
    /**
     * 0 until a version reply is parsed; destroyResource does not reset this field, only the
     * shared copy in BluetoothConfig.
     */
    private int mDeviceVersionFlag = 0;

    /**
     * Started lazily by whichever command is sent first and then shared by all of them;
     * destroyResource sets it to null so the next command starts a new thread.
     */
    private ReadThread mReadThread;

    //2.0
    private static final int HOLTER_BUFFER_ARRAY_SIZE =2000;
    /**
     * Slot buffer indexed by the position of a package counted from the first package of a
     * playback; positions outside the 2000 slots are dropped by isBufferIndex.
     */
    private CompletePackageData250Hz2[] mCompletePackageDataBuffer2 = new CompletePackageData250Hz2[HOLTER_BUFFER_ARRAY_SIZE];
    /**
     * True once a package has been stored in the slot; the gap scan in checkAndConstructObject2
     * reads these flags to find lost packages.
     */
    private boolean[] mCompletePackageDataBufferFlag2 = new boolean[HOLTER_BUFFER_ARRAY_SIZE];
    /**
     * -1 means no package has arrived yet in this playback; otherwise the sequence number of the
     * newest in-order package.
     */
    private int mLastReceiveDataFrameSequence =-1;
    /**
     * Sequence number of the first package, subtracted so that the first package lands in slot 0;
     * with a first sequence of 37, sequence 40 in the same group goes to slot 3.
     */
    private int mFistPackageDistanceFrom0_2 =-1;
    /**
     * Number of times the 8-bit sequence number has wrapped to 0 since the first package, so the
     * slot index keeps growing past 255.
     */
    private int mGroup256Count2 =0;
    /**
     * The parsing timer only does work while this is true; it is set just before scheduling and
     * cleared when the stream stalls.
     */
    private boolean mReadFlag2;
    /**
     * Parse and write positions seen on the previous tick, compared to detect ticks on which
     * nothing moved.
     */
    private int mLastRead2;
    private int mLastTotal2;
    /**
     * Consecutive parsing ticks on which neither the parse position nor the write position
     * changed.
     */
    private int mBlockCount2;
    /**
     * Two bytes that must start every data package; the parser scans for them byte by byte.
     */
    private byte[] mHead2 = new byte[]{(byte) 0xAA, (byte) 0x58};
    /**
     * At the 16 ms tick of the parsing timer, 125 still ticks is about 2000 ms without progress
     * before the data is saved.
     */
    private int mBlockMaxCount2 =125;
    /**
     * Limit compared with the failed free-command write count; the counter is reset by each
     * writeFreeCmdToDevice call.
     */
    private int mFreeErrorMaxCount2 =30;
    private int mFreeErrorCount2;

    /**
     * Written by the free timer while mFreeSignal2 is set.
     */
    private byte[] mFreeCmd2 = new byte[]{(byte) 0xAA, (byte) 0x58, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xCB};
    private int mWriteFreeCmdCount =0;

    /**
     * Wrap point of the ring buffer. The array is 2000 bytes longer, so writes and package reads
     * that run past this point still fit and are mirrored to the start.
     */
    private int MAX_EFFECTIVE_LENGTH =154000;
    private int ATotalPackageLength =265;

    /**
     * Length in bytes of one data package; the parser needs at least two package lengths of
     * unparsed bytes before it scans.
     */
    private int ATotalPackageLength2 =137;
    /**
     * Ring buffer filled by dealReceiveData on the read thread and scanned by the parsing timer.
     */
    private byte[] mDataReceiveTotal = new byte[156000];

    /**
     * The re-request timer sends requests only while this is true.
     */
    private boolean mWriteLostCmdFlag = true;
    /**
     * Lost sequences waiting to be re-sent; guarded by synchronizing on the list itself because
     * the parsing timer adds and removes entries while the re-request timer reads them.
     */
    private List<LostPackageInfo> mLostPackageArrays = new ArrayList<>();

    /**
     * Each read asks for at most bufferSize minus 20 bytes, so 780 bytes with 800.
     */
    int bufferSize = 800;
    byte[] firstReadBuffer = new byte[bufferSize];
    int firstReadCount = 0;
    byte[] secondReadBuffer = new byte[bufferSize];
    int secondReadCount = 0;

    /**
     * Start time built from the last collect-time reply and sent out in a broadcast.
     */
    private String collectStartTime = "";

    /**
     * Filled from the slot buffer only when a playback ends and cleared right after saving.
     */
    private List<CompletePackageData250Hz2> mCompletePackageData250Hz2List;

    /**
     * Builds the broadcast filter and takes the default adapter; the receiver is registered later
     * by searchDevice, because the context comes from the activity passed there.
     */
    public BTHolterPlaybackTool250Hz() {
        mBTIntentFilter = new IntentFilter();
        mBTIntentFilter.addAction("android.bluetooth.device.action.FOUND");
        mBTIntentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        mBTIntentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        mBTIntentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        mTargetMacs = new ArrayList<>();
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        Log.i("holterTool", TAG + ", is enable:" + mBTAdapter.isEnabled());
        ECGGlobalSettings.g_btHolterReceiveData250Hz = this;
        mCompletePackageData250Hz2List = new ArrayList<>();
    }

    //looks for a package header, verifies the check byte and stores the package by its sequence number;
    //returns the index to continue reading from
    private int checkAndConstructObject2(byte[] data,int start, int temIndexTotal) {
        // The scan stops one package length before the end so that a header found still has a
        // whole package after it. The parsing timer passes an end of start plus 274, so headers at
        // offsets start through start plus 136 are tried.
        for (int i = start; i < temIndexTotal - ATotalPackageLength2; i++) {
            if (data[i] == mHead2[0]) {
                if (!(data[i+1] == mHead2[1])) {
                    continue;
                }
                // Index of the last byte of a 137-byte package that begins at i.
                int finish = i + 137 - 1;
                byte checkBit = data[finish];
                // The check starts from the last byte and XORs in offsets 6 through 135, so the
                // package passes only when the last byte equals the XOR of that payload; header
                // bytes 0 to 5 are not checked.
                for (int j = i + 5 +1; j < finish; j++) {
                    checkBit = (byte) (checkBit ^ data[j]);
                }
                // Sequence number of the package, read unsigned from offset 2, so 0 to 255.
                int mCount255 = (data[i+2] & 0xff);
                Log.i("holterTool", "---------checkBit:" + checkBit + ", sequence num:" + mCount255);
                // On a failed check the scan goes on from the next byte, so a stray header value
                // inside data costs only one step.
                if (checkBit == 0) {
                    mDataToConstructObject2 = new byte[138];
                    System.arraycopy(data, i, mDataToConstructObject2, 0, mDataToConstructObject2.length);
                    Log.i("dev", "----------total package data in hex form:" + CompletePackageData.bytesToHexString(mDataToConstructObject2)+", sequenceNum:" + mCount255 + ", mCount255:");
                    mCompletePackageData250Hz2 = new CompletePackageData250Hz2(mDataToConstructObject2);
                    mTotalReceivePackageCount2++;
                    //first package
                    if (mLastReceiveDataFrameSequence ==-1) {
                        mLastReceiveDataFrameSequence = mCount255;
                        mFistPackageDistanceFrom0_2 = mCount255;
                        mTotalPackageIndex2 = mGroup256Count2 * 256 + mCount255 - mFistPackageDistanceFrom0_2;
                        mCurrentPointerWriteIndex2 = mTotalPackageIndex2;

                        if (isBufferIndex(mCurrentPointerWriteIndex2)) {
                            mCompletePackageDataBufferFlag2[mCurrentPointerWriteIndex2] = true;
                            mCompletePackageDataBuffer2[mCurrentPointerWriteIndex2] = mCompletePackageData250Hz2;
                        }
                    }
                    else {
                        //sequence number wrapped to 0: start a new group of 256
                        if (mCount255 ==0) {
                            if (mGroup256Count2 >=1 ? (mTotalReceivePackageCount2 - mLastReceive0PackageCountIndex) >=230 : (mTotalReceivePackageCount2 + mFistPackageDistanceFrom0_2 - mLastReceive0PackageCountIndex) >=230) {
                                mGroup256Count2 +=1;
                            }
                            // Recorded on every sequence 0, counted or not, so the next wrap is
                            // measured from here.
                            mLastReceive0PackageCountIndex = mTotalReceivePackageCount2;
                        }
                        //the package follows the last one within 19 sequence numbers
                        boolean isHave20Pack = false;
                        // True when the sequence is 1 to 18 ahead of the last in-order one modulo
                        // 256; with last 250, sequence 4 matches because (250 + 10) % 256 = 4.
                        if ((mCount255 == (mLastReceiveDataFrameSequence + 1) % 256) || (mCount255 == (mLastReceiveDataFrameSequence+2)%256)
                                || (mCount255 == (mLastReceiveDataFrameSequence+3)%256) || (mCount255 == (mLastReceiveDataFrameSequence+4)%256)
                                || (mCount255 == (mLastReceiveDataFrameSequence+5)%256) || (mCount255 == (mLastReceiveDataFrameSequence+6)%256)
                                || (mCount255 == (mLastReceiveDataFrameSequence+7)%256) || (mCount255 == (mLastReceiveDataFrameSequence+8)%256)
                                || (mCount255 == (mLastReceiveDataFrameSequence+9)%256) || (mCount255 == (mLastReceiveDataFrameSequence+10)%256)
                                || (mCount255 == (mLastReceiveDataFrameSequence+11)%256) || (mCount255 == (mLastReceiveDataFrameSequence+12)%256)
                                || (mCount255 == (mLastReceiveDataFrameSequence+13)%256) || (mCount255 == (mLastReceiveDataFrameSequence+14)%256)
                                || (mCount255 == (mLastReceiveDataFrameSequence+15)%256) || (mCount255 == (mLastReceiveDataFrameSequence+16)%256)
                                || (mCount255 == (mLastReceiveDataFrameSequence+17)%256) || (mCount255 == (mLastReceiveDataFrameSequence+18)%256))
                        {
                            isHave20Pack = true;
                        }
                        // A package 0 to 127 sequence numbers behind the last in-order one, modulo
                        // 256, including an equal sequence, is handled as a package the device
                        // sent again. Anything else counts as in order.
                        if (!isHave20Pack && (mCount255 != (mLastReceiveDataFrameSequence+19)%256)
                                && (mLastReceiveDataFrameSequence - mCount255 + 256) % 256 < 128) {
                            //a lost package sent again by the device: store it at its own position
                            int insertIndex = mTotalPackageIndex2 - (mLastReceiveDataFrameSequence - mCount255 + 256) % 256;
                            // The slot is counted back from the newest slot by the sequence
                            // distance; with last sequence 100 in slot 63, a re-sent sequence 95
                            // is 5 back and goes to slot 58.
                            if (isBufferIndex(insertIndex)) {
                                mCompletePackageDataBufferFlag2[insertIndex] = true;
                                mCompletePackageDataBuffer2[insertIndex] = mCompletePackageData250Hz2;
                            }
                            // Removes the sequence from the lost list; the byte cast keeps the low
                            // 8 bits, the same value used when the loss was recorded.
                            notifyLostPackageStatusToDevice((byte) ((mCount255 + 256) % 256), true);
                            Log.i("holterTool", "lost information: get lost data from device, sequence:" + (int) (byte) mCount255 + ", insert index:" + insertIndex);
                            // Returns without moving the last in-order sequence, so gaps are still
                            // measured from the newest package.
                            return i + ATotalPackageLength2;
                        }
                        else {
                            // Slot from group count and sequence; with first sequence 37, group 1
                            // and sequence 10, the slot is 256 + 10 - 37 = 229.
                            mTotalPackageIndex2 = mGroup256Count2 * 256 + mCount255 - mFistPackageDistanceFrom0_2;
                            mCurrentPointerWriteIndex2 = mTotalPackageIndex2;
                            if (isBufferIndex(mCurrentPointerWriteIndex2)) {
                                mCompletePackageDataBufferFlag2[mCurrentPointerWriteIndex2] = true;
                                mCompletePackageDataBuffer2[mCurrentPointerWriteIndex2] = mCompletePackageData250Hz2;
                            }
                            //record the packages missing among the last 20
                            if (mCurrentPointerWriteIndex2 >=20 && isBufferIndex(mCurrentPointerWriteIndex2)) {
                                for (int j =1;j <=20;j++) {
                                    if (isBufferIndex(mTotalPackageIndex2 + j)) {
                                        mCompletePackageDataBufferFlag2[mTotalPackageIndex2 + j] = false;
                                    }
                                    int back = 21 - j;
                                    if (!mCompletePackageDataBufferFlag2[mTotalPackageIndex2 - back]) {
                                        notifyLostPackageStatusToDevice((byte) ((mCount255 - back + 256)%256),false);
                                    }
                                }
                            }
                            // Only in-order packages move the last sequence forward.
                            mLastReceiveDataFrameSequence = mCount255;
                        }
                    }
                    // The caller resumes parsing right after this package.
                    return i + ATotalPackageLength2;
                } else {
                    Log.i("holterTool","dev test check data inappropriate data, index = " + i);
                    continue;
                }
            }
        }
        // No valid package in the scanned range: the skipped bytes are logged, and the returned
        // end is start plus 137 at the call site, so the next tick starts where this scan stopped.
        byte[] ntemp = new byte[temIndexTotal - ATotalPackageLength2 - start];
        System.arraycopy(data, start, ntemp, 0, ntemp.length);
        Log.i("holterTool", "dev test check data no head in this length from " + start + " to " + (temIndexTotal - ATotalPackageLength2) + ", source:" + bytesToHexString(ntemp,ntemp.length));
        return temIndexTotal - ATotalPackageLength2;
    }

    /**
     * Total package count at the last sequence 0 seen; reset to 0 by each playback command.
     */
    private int mLastReceive0PackageCountIndex;

    /**
     * Guards every read and write of the slot arrays so that out-of-range positions are dropped
     * rather than stored.
     */
    private boolean isBufferIndex(int index) {
        return index >= 0 && index < HOLTER_BUFFER_ARRAY_SIZE;
    }

    /**
     * The socket connect blocks, so it runs on a new thread instead of inside the receiver; the
     * found flag is set first so a discovery-finished broadcast does not report failure.
     */
    private void connectTargetDeviceInBackground(final String devAddress) {
        mFoundTargetDevice = true;
        new Thread() {
            @Override
            public void run() {
                connectTargetDevice(devAddress);
            }
        }.start();
    }

    /**
     * A broadcast without a device extra never matches.
     */
    private boolean isDisconnectedTarget(Intent intent) {
        BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        return device != null && device.getAddress().equalsIgnoreCase(mTargetMac);
    }

    /**
     * Cancelling the Timer also drops its scheduled task; both fields are nulled so the next
     * playback command builds a new pair.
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
     * Stops discovery before connecting and clears the streams, which stay null until
     * getRemoteStream opens them; any exception is logged and reported as false.
     */
    private boolean connectTargetDevice(String devAddress) {
        //connect target remote device
        if (mBTAdapter.isDiscovering()) {
            mBTAdapter.cancelDiscovery();
        }
        mFoundTargetDevice = true;
        mBTInputStream = null;
        mBTOutputStream = null;
        try {
            mCurBTDevAddr = devAddress;
            Log.i("holterTool", "-------connect try");
            boolean isConnected = getRemoteDeviceSocket();
            if (!isConnected) {
                return false;
            }
            getRemoteStream();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only firmware above 2.12 starts the free-command stage, and the stage is posted to the
     * handler thread. Version bytes 2 and 13 parse to 2.13 and continue; 2 and 12 parse to 2.12
     * and stop the chain here.
     */
    private void judgeDeviceSupportHolterOrNot(float currentVersion) {
        if (currentVersion >2.12f) {
            Log.i("holterTool", TAG + ": currentVersion:" + currentVersion);
            mHandlerEvent.sendEmptyMessage(START_TO_WRITE_FREE_CMD);
        }
    }

    /**
     * Parses the event-list reply from a single read of up to 300 bytes, and then schedules the
     * total-time query whether or not the reply matched.
     */
    private void readCollectEventFromDevice(InputStream inputStream) {
        byte[] readCollectEventBuf = new byte[300];
        try {
            int readCollectEventBufLen = inputStream.read(readCollectEventBuf);
            String receiveEventInfo = bytesToHexString(readCollectEventBuf,readCollectEventBufLen);
            Log.i("holterTool", TAG + " result: " + receiveEventInfo);
            if (receiveEventInfo.contains("aa558a")) {
                // The marker is found in the hex text, so its byte offset is half the character
                // index.
                int prefixIndex = receiveEventInfo.indexOf("aa558a") /2;
                //each event takes 4 bytes
                int eventCount = (readCollectEventBuf[prefixIndex + 3] - 1)/4;
                // The count taken from the length byte is capped by the bytes actually read; with
                // a length byte of 13 this gives (13 - 1) / 4 = 3 events, read as big-endian ints
                // at offsets 6, 10 and 14 after the marker.
                eventCount = Math.min(eventCount, (readCollectEventBufLen - prefixIndex - 6) / 4);
                Intent eventListIntent = new Intent();
                // With no events the broadcast is still sent, only without the list extra, so
                // listeners hear back either way.
                if (eventCount > 0) {
                    ByteBuffer bb = ByteBuffer.allocate(100);
                    bb.order(ByteOrder.BIG_ENDIAN);
                    int[] receiveEventList = new int[eventCount];
                    for (int i = 0; i < eventCount; ++i) {
                        byte[] temp = new byte[4];
                        System.arraycopy(readCollectEventBuf, i*4+prefixIndex + 6,temp, 0,4);
                        Log.i("holterTool", TAG + ", source sample:" + bytesToHexString(temp, 4));
                        receiveEventList[i] = ByteBuffer.wrap(temp).getInt();
                        bb.clear();
                    }
                    eventListIntent.setAction("com.symetia.holter.event");
                    eventListIntent.putExtra("ecg_holter_event_list",receiveEventList);
                    mContext.sendBroadcast(eventListIntent);
                }
                else {
                    eventListIntent.setAction("com.symetia.holter.event");
                    mContext.sendBroadcast(eventListIntent);
                }
            }
            // Next stage of the query chain; a failed read skips this, so the chain stops there.
            mHandlerEvent.sendEmptyMessageDelayed(HOLTER_COLLECT_TOTAL_TIME,400);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the collection start time from the reply bytes at offsets 6 to 11 after the marker
     * and broadcasts it, then schedules the event-list query.
     */
    private void readCollectTimeFromDevice(InputStream inputStream) {
        byte[] readCollectTimeBuf = new byte[300];
        try {
            int readCollectTimeBufLen = inputStream.read(readCollectTimeBuf);
            String receiveEventInfo = bytesToHexString(readCollectTimeBuf,readCollectTimeBufLen);
            Log.i("holterTool", TAG + " collect time :" + receiveEventInfo);
            if (receiveEventInfo.contains("aa558907")) {
                int prefixIndex = receiveEventInfo.indexOf("aa5589") / 2;
                //yyyy-MM-dd HH:mm:ss, the year is counted from 1980
                collectStartTime = (readCollectTimeBuf[prefixIndex + 6] + 1980) + "-";
                // Month, day, hour, minute and second are padded to two digits, so a byte 7
                // becomes 07 and 12 stays 12.
                if (readCollectTimeBuf[prefixIndex + 7] >= 10) {
                    collectStartTime += readCollectTimeBuf[prefixIndex + 7] + "-";
                }
                else {
                    collectStartTime += "0" + readCollectTimeBuf[prefixIndex + 7] + "-";
                }
                if (readCollectTimeBuf[prefixIndex + 8] >=10) {
                    collectStartTime += readCollectTimeBuf[prefixIndex + 8] + "";
                }
                else {
                    collectStartTime +="0" + readCollectTimeBuf[prefixIndex + 8] + "";
                }
                collectStartTime += " ";
                if (readCollectTimeBuf[prefixIndex + 9] >= 10) {
                    collectStartTime += readCollectTimeBuf[prefixIndex + 9] + ":";
                }
                else {
                    collectStartTime += "0" + readCollectTimeBuf[prefixIndex + 9] + ":";
                }
                if (readCollectTimeBuf[prefixIndex + 10] >= 10) {
                    collectStartTime += readCollectTimeBuf[prefixIndex + 10] + ":";
                }
                else {
                    collectStartTime += "0" + readCollectTimeBuf[prefixIndex + 10] + ":";
                }
                if (readCollectTimeBuf[prefixIndex + 11] >= 10) {
                    collectStartTime += readCollectTimeBuf[prefixIndex + 11];
                }
                else {
                    collectStartTime += "0" + readCollectTimeBuf[prefixIndex + 11];
                }
                Intent curTimeIntent = new Intent();
                curTimeIntent.setAction("com.symetia.start.collect.time");
                curTimeIntent.putExtra("ecg_holter_start_time",collectStartTime);
                mContext.sendBroadcast(curTimeIntent);
                Log.i("holterTool",TAG + ": collect time" + collectStartTime);
            }
            // The event-list query follows after 300 ms even when the reply did not match.
            mHandlerEvent.sendEmptyMessageDelayed(HOLTER_COLLECT_EVENT_LIST,300);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("holterTool", TAG + "");
        }
    }

    //readDeviceStatus
    private void readDeviceStatusInReadThread(InputStream inputStream) {
        byte[] readDeviceStatusBuf = new byte[300];
        try {
            int readDeviceStatusBufLen = inputStream.read(readDeviceStatusBuf);
            String deviceStatusStr = bytesToHexString(readDeviceStatusBuf,readDeviceStatusBufLen);
            Log.i("holterTool", "----deviceStatusStr:" + deviceStatusStr);
            if (deviceStatusStr.contains("8c028e0000")) {
                //app mode
                mDeviceStatusBootOrApp = true;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        judgeDeviceSupportHolterOrNot(mCurrentVersionDetails);
                    }
                }.start();

            }
            else if (deviceStatusStr.contains("8c028e0001")) {
                //boot mode
                mDeviceStatusBootOrApp = false;
                // The dialog is built once, on the UI thread.
                if (mDeviceInBootDialog == null) {
                    BluetoothConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mDeviceInBootDialog = new SelfDialogMix(BluetoothConfig.activity, false);
                            mDeviceInBootDialog.setTitle("设备异常");
                            mDeviceInBootDialog.setExtraOptions(false, null, false, null, true, "当前设备异常，请升级后重新使用！");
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

                // Posted after the creating runnable to the same UI queue, so the dialog exists
                // before show runs.
                BluetoothConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceInBootDialog.show();
                    }
                });
            }
        } catch (Exception e) {
            // A failed read ends this stage without starting the next one.
            Log.i("holterTool_BTReadThread", "exception in read device status");
        }
    }
    /**
     * Reads one total-time reply of up to 300 bytes and logs it in hex; nothing is scheduled after
     * it, so the query chain ends here.
     */
    private void readHolterCollectTotalTime(InputStream inputStream) {
        byte[] readCollectEventBuf = new byte[300];
        try {
            int readCollectEventBufLen = inputStream.read(readCollectEventBuf);
            String holterTotalTime = bytesToHexString(readCollectEventBuf,readCollectEventBufLen);
            Log.i("holterTool", TAG + " collect total time :" + holterTotalTime);
            if (holterTotalTime.contains("aa558907")) {
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("holterTool", TAG + "");
        }
    }

    /**
     * Sets the flag before writing so the read thread parses the reply as a total time; acts only
     * for version-2 devices.
     */
    private void sendCmdToGetCollectTotalTime() {
        DATA_READ_TYPE_FLAG = 17;
        if (mDeviceVersionFlag != 1 && mDeviceVersionFlag == 2) {
            if (mReadThread == null) {
                mReadThread = new ReadThread(50);
                mReadThread.start();
            }
            mEnRead = true;
            byte[] totalTimeCmd = {(byte) 0xAA, (byte) 0x55, (byte) 0x0E, (byte) 0x00, (byte) 0x0E, (byte) 0xCB};
            try {
                mBTOutputStream.write(totalTimeCmd, 0, totalTimeCmd.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the first version reply marker in one read of up to 300 bytes. A 2.0 reply sets the
     * version from bytes 9 and 10 as text, so 3 and 5 give 3.5, and then asks for the device
     * status; a 1.0 reply stops the chain with the flag still at 6, so later replies are again
     * read as version replies.
     */
    private void sendStartCmdToDeviceAfterReadVersion(InputStream inputStream) {
        Log.i("holterTool", "----read versionData:");
        byte[] versionData = new byte[300];
        try {
            int count = inputStream.read(versionData);
            String finaVersionData = bytesToHexString(versionData, count);
            Log.i("holterTool", "----version msg:" + finaVersionData);
            BluetoothConfig.versionMessage = finaVersionData;
            // The bound count - 3 keeps offsets i + 2 inside the bytes read; the 2.0 branch also
            // needs i + 10 inside them.
            for (int i = 0; i < count - 3; i++) {
                if (i + 10 < count && (versionData[i]) == (byte) 0xAA && (versionData[i + 1]) == (byte) 0x55 && (versionData[i + 2]) == (byte) 0x86) {
                    Log.i("holterTool", "---2.0 remote device is connected");
                    mDeviceVersionFlag = REMOTE_DEVICE_VERSION_2;
                    mCurrentVersionDetails = Float.parseFloat(versionData[i + 9] + "." + versionData[i + 10]);
                    BluetoothConfig.currentVersion = mCurrentVersionDetails;
                    BluetoothConfig.deviceVersionFlag = mDeviceVersionFlag;
                    //check whether the device is in boot or app mode
                    sendDeviceStatusCmdToDevice();
                    break;
                } else if ((versionData[i]) == (byte) 0xAA && (versionData[i + 1]) == (byte) 0x55 && (versionData[i + 2]) == (byte) 0xAA) {
                    Log.i("holterTool", "---1.0 remote device is connected");
                    mDeviceVersionFlag = REMOTE_DEVICE_VERSION_1;
                    mCurrentVersionDetails = 1.0f;
                    BluetoothConfig.currentVersion = mCurrentVersionDetails;
                    BluetoothConfig.deviceVersionFlag = mDeviceVersionFlag;
                    Log.i("holterTool", TAG + ": current device not support holter");
                    break;
                }
            }
        } catch (Exception e) {
            Log.i("holterTool", "----read version msg error");
        }
    }

    /**
     * Sets the flag to 0 so incoming bytes stay unread, starts the free timer once, and 600 ms
     * later asks for the start time, which switches the flag to 12.
     */
    private void writeFreeCmdToDevice() {
        DATA_READ_TYPE_FLAG = 0;
        mFreeErrorCount2 = 0;
        if (mDeviceVersionFlag == 2) {
            try {
                if (mReadThread == null) {
                    mReadThread = new ReadThread(50);
                    mReadThread.start();
                }
                mEnRead = true;

                // Only when no free timer exists, so repeated calls do not stack timers; later
                // calls only set the signal again.
                if (mTimerFree2 == null && mTaskFree2 ==null) {
                    mTimerFree2 = new Timer();
                    mTaskFree2 = new TimerTask() {
                        @Override
                        public void run() {
                            if (mFreeSignal2 && mBTOutputStream !=null) {
                                try {
                                    mBTOutputStream.write(mFreeCmd2, 0, mFreeCmd2.length);
                                    mWriteFreeCmdCount +=1;
                                    Log.i("holterTool", "-----------result write cmd holterTool receive" + mWriteFreeCmdCount);
                                } catch (IOException e) {
                                    // A failed write cancels the timer and clears both fields, so
                                    // a later writeFreeCmdToDevice call can build a new one.
                                    mFreeErrorCount2 +=1;
                                    Log.i("holterTool", "-----------result free error holterTool receive");
                                    e.printStackTrace();
                                    if (mFreeErrorCount2 >= mFreeErrorMaxCount2) {
                                        mFreeSignal2 = false;
                                    }
                                    try {
                                        mTimerFree2.cancel();
                                    } catch (Exception e1) {
                                        Log.i("holterTool", "cancel free timer 2 exception");
                                    }
                                    finally {
                                        mTimerFree2 = null;
                                        mTaskFree2 = null;
                                    }

                                }
                            }
                        }
                    };
                    // First write after 1 second, then every 4 seconds.
                    mTimerFree2.schedule(mTaskFree2,1000,4000);
                }
                mFreeSignal2 = true;

                // Runs on the handler thread.
                mHandlerEvent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCmdToGetCollectTime();
                    }
                },600);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each close and cancel sits in its own try, so a field that is already null or a failing
     * close does not stop the rest, and the method can run more than once. It does not clear the
     * slot buffer or the lost list; sendHolterPlayBackCmd resets those.
     */
    public void destroyResource() {
        try {
            mContext.unregisterReceiver(mBTReceiver);
        } catch (Exception e) {
            //not registered
        }
        // The read thread leaves its loop on its next check, and the cleared field lets the next
        // command start a new thread.
        mEnRead = false;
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
        }
        finally {
            mBTOutputStream = null;
        }
        try {
            mBTInputStream.close();
        } catch (Exception e) {
            //ignore
        }
        finally {
            mBTInputStream = null;
        }
        mFreeSignal2 = false;
        try {
            mTimerFree2.cancel();
        } catch (Exception e) {
            Log.i("holterTool", "cancel timer exception");
        }
        finally {
            mTimerFree2 = null;
        }
        try {
            mTaskFree2.cancel();
        } catch (Exception e) {
            //ignore
        }
        finally {
            mTaskFree2 = null;
        }
        mIndexTotal = 0;
        mIndexTotalReadBytes = 0;
        mIndexTotalRead = 0;
        mIndexTotalWriteBytes = 0;
        try {
            mCheckResultTimerTask2.cancel();
        } catch (Exception e) {
            //ignore
        }
        finally {
            mCheckResultTimerTask2 = null;
        }
        try {
            mCheckResultTimer2.cancel();
        } catch (Exception e) {
            //ignore
        }
        finally {
            mCheckResultTimer2 = null;
        }
        cancelWriteLostCmdTimer();
        firstReadCount = 0;
        secondReadCount = 0;
        // The shared connection settings go back to their no-device values.
        BluetoothConfig.currentVersion = 0.0f;
        BluetoothConfig.versionMessage = "";
        BluetoothConfig.deviceVersionFlag = 0;
        // Cancels pending query-chain steps so they do not write to closed streams.
        if (mHandlerEvent != null && mHandlerEvent.hasMessages(HOLTER_COLLECT_EVENT_LIST)) {
            mHandlerEvent.removeMessages(HOLTER_COLLECT_EVENT_LIST);
        }
        if (mHandlerEvent != null && mHandlerEvent.hasMessages(HOLTER_COLLECT_TOTAL_TIME)) {
            mHandlerEvent.removeMessages(HOLTER_COLLECT_TOTAL_TIME);
        }
    }

    /**
     * Connects to the address chosen in connectTargetDevice and broadcasts a failure if connect
     * throws. With a null address no connection is tried, and the result depends only on what the
     * static socket already holds.
     */
    public boolean getRemoteDeviceSocket() {
        if (mCurBTDevAddr != null) {
            BluetoothDevice remoteDevice = mBTAdapter.getRemoteDevice(mCurBTDevAddr);
            BluetoothConnector connector = new BluetoothConnector(mContext,remoteDevice, true, mBTAdapter, null);
            Log.i("holterTool", "-----connect before");
            try {
                mBTSocket = connector.connect();
                Log.i("holterTool", "------------connect");
            } catch (Exception e) {
                mBTSocket = null;
                Log.i("holterTool", "-------get failed");
                Intent conFailedIntent = new Intent();
                conFailedIntent.setAction("com.symetia.device.connected.failed");
                mContext.sendBroadcast(conFailedIntent);
            }
        }
        if (mBTSocket != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens both streams, broadcasts a connection only when both exist and drops the discovery
     * timeout; the version check starts right after. On any exception both streams are left null.
     */
    public void getRemoteStream() {
        try {
            mBTInputStream = mBTSocket.getInputStream();
            mBTOutputStream = mBTSocket.getOutputStream();
            Log.i("holterTool", "----get socket successful:");
            if (mBTInputStream != null && mBTOutputStream != null) {
                Intent connectedIntent = new Intent();
                connectedIntent.setAction("com.symetia.device.connected");
                mSourceActivity.sendBroadcast(connectedIntent);
                mHandlerEvent.removeMessages(DISCOVER_FINISHED);
            }
            judgeRemoteDeviceVersionUpgradeOrNot();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("holterTool", "----------e:" + e.toString());
            mBTOutputStream = null;
            mBTInputStream = null;
        }
    }

    /**
     * Sets the flag to 6 before writing, so the read thread parses replies as version replies, and
     * starts the read thread if none exists.
     */
    public void judgeRemoteDeviceVersionUpgradeOrNot() {
        DATA_READ_TYPE_FLAG = 6;//get version number;
        if (mReadThread == null) {
            mReadThread = new ReadThread(50);
            mEnRead = true;
            mReadThread.start();
        }
        //send the 1.0 version cmd first, then the 2.0 one
        Timer timer1 = new Timer();
        // Both version requests run on one Timer thread, at 200 ms and 400 ms; the reply parser
        // accepts either reply marker.
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    byte[] getVersionCMD = {(byte) 0xAA, (byte) 0x55, (byte) 0xAA, (byte) 0x08, (byte) 0x00, (byte) 0x00,(byte) 0x5D};
                    mBTOutputStream.write(getVersionCMD);
                    Log.i("holterTool", "---version cmd1 write 1.0 version cmd");
                } catch (Exception e) {
                    Log.i("holterTool", "----write 1.0 version cmd error");
                }
            }
        }, 200);
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    byte[] getVersionCMD = {(byte) 0xAA, (byte) 0x55, (byte) 0x06, (byte) 0x00, (byte) 0x06,(byte) 0xcb};
                    mBTOutputStream.write(getVersionCMD);
                    Log.i("holterTool", "----version cmd2 write 2.0 cmd");
                } catch (Exception e) {
                    Log.i("holterTool", "----write 2.0 version cmd error");
                }
            }
        }, 400);
    }

    /**
     * Adds a sequence to the lost list when it is missed and removes it when it arrives again.
     * Entries are keyed by the 8-bit sequence alone, and a sequence is never stored twice, so at
     * most one entry matches on removal.
     */
    public synchronized void notifyLostPackageStatusToDevice(byte sequenceNum, boolean receiveStatus) {
        synchronized (mLostPackageArrays) {
            //lost package: add it to the list unless it is already there
            if (!receiveStatus) {
                int i =0;
                for (i = 0; i< mLostPackageArrays.size(); i++) {
                    if (mLostPackageArrays.get(i).getSequence() ==sequenceNum) {
                        Log.i("holterTool", "lost information: lost package is in list, index" + i + ", size:" + mLostPackageArrays.size() + ", sequence index:" + sequenceNum);
                        break;
                    }
                    else {
                        continue;
                    }
                }
                // The loop ends with i equal to the size only when no entry matched.
                if (i == mLostPackageArrays.size()) {
                    LostPackageInfo info = new LostPackageInfo(sequenceNum);
                    mLostPackageArrays.add(info);
                    Log.i("holterTool", "lost information: lost package not in list, add to list, sequence:" + sequenceNum + ", size:" + mLostPackageArrays.size());
                }
            }
            //lost package received again: remove it from the list
            else {
                for (int i = 0; i < mLostPackageArrays.size() ; i++) {
                    if (mLostPackageArrays.get(i).getSequence() == sequenceNum) {
                        LostPackageInfo info = mLostPackageArrays.remove(i);
                        Log.i("holterTool", "lost information: remove from lost package list, sequence:" + sequenceNum + ", size:" + mLostPackageArrays.size() + ", time differ value:");
                    }
                }
            }
        }
    }

    /**
     * Alternates between two 800-byte buffers. dealReceiveData copies the bytes into the ring
     * before the next read, and a read that throws or returns 0 or -1 leaves the buffer choice
     * unchanged.
     */
    public void readHolterEcgDataFromDevice(InputStream inputStream) {
        Log.i("holterTool", "------read data from device:");
        if (!useSecondBuffer) {
            Log.i("holterTool", "-----read one");
            try {
                firstReadCount = inputStream.read(firstReadBuffer, 0, (firstReadBuffer.length - 20));
                Log.i("holterTool", "-----read one" + firstReadCount);
            } catch (IOException e) {
                Log.i("holterTool", e.toString());
                e.printStackTrace();
            }
            if (firstReadCount > 0) {
                //switch buffers for the next read
                useSecondBuffer = !useSecondBuffer;
                dealReceiveData(firstReadBuffer, firstReadCount);
                Log.i("holterTool", "------------result1:" + bytesToHexString(firstReadBuffer, firstReadCount) + ", realLen:" + firstReadCount);
                firstReadCount = 0;
            }
        } else {
            Log.i("holterTool", "-----read two");
            try {
                secondReadCount = inputStream.read(secondReadBuffer, 0, (secondReadBuffer.length - 20));
                Log.i("holterTool", "-----read two:" + secondReadCount);
            } catch (IOException e) {
                Log.i("holterTool", e.toString());
                e.printStackTrace();
            }
            if (secondReadCount > 0) {
                //switch buffers for the next read
                useSecondBuffer = !useSecondBuffer;
                dealReceiveData(secondReadBuffer, secondReadCount);
                Log.i("holterTool", "------------result2:" + bytesToHexString(secondReadBuffer, secondReadCount) + ", realLen:" + secondReadCount);
                secondReadCount = 0;
            }
        }
    }

    /**
     * Copies the allowlist, saves the activity for UI use and registers the receiver on the
     * application context. It unregisters first so repeated searches do not register twice,
     * restarts discovery, and replaces any pending timeout so only this search's delay applies.
     */
    public void searchDevice(ArrayList<String> targetMacs, Activity sourceActivity, int timeDelayed) {
        mTargetMacs.clear();
        for (int i = 0; i < targetMacs.size(); i++) {
            mTargetMacs.add(targetMacs.get(i));
        }
        mSourceActivity = sourceActivity;
        BluetoothConfig.activity = sourceActivity;
        mContext = mSourceActivity.getApplicationContext();
        try {
            mContext.unregisterReceiver(mBTReceiver);
        } catch (Exception e) {
            //not registered
        }
        mContext.registerReceiver(mBTReceiver, mBTIntentFilter);
        if (mBTAdapter.isDiscovering()) {
            mBTAdapter.cancelDiscovery();
        }
        mTimeDelayed = timeDelayed;
        mReceiveRemoteDeviceFlag = true;
        mBTAdapter.startDiscovery();
        mFoundTargetDevice = false;
        mHandlerEvent.removeMessages(DISCOVER_FINISHED);
        mHandlerEvent.sendEmptyMessageDelayed(DISCOVER_FINISHED, mTimeDelayed);
    }

    /**
     * Sets the flag to 13 and writes the event-list query; the check byte is 0x0A ^ 0x00 = 0x0A.
     * Returns the command in hex, or an empty string when the device is not version 2 or the write
     * fails.
     */
    public String sendCmdToGetCollectEvent() {
        DATA_READ_TYPE_FLAG = 13;
        if (mDeviceVersionFlag != 1 && mDeviceVersionFlag == 2) {
            if (mReadThread == null) {
                mReadThread = new ReadThread(50);
                mReadThread.start();
            }
            mEnRead = true;
            byte[] eventCmd = new byte[6];
            eventCmd[0] = (byte) 0xAA;
            eventCmd[1] = (byte) 0x55;
            eventCmd[2] = (byte) 0x0A;
            eventCmd[3] = (byte) 0x00;
            eventCmd[4] = (byte) (eventCmd[3] ^ eventCmd[2]);
            eventCmd[5] = (byte) 0xCB;
            try {
                mBTOutputStream.write(eventCmd, 0, eventCmd.length);
                return bytesToHexString(eventCmd, eventCmd.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Same pattern as the event query with flag 12; the check byte is 0x09 ^ 0x00 = 0x09.
     */
    public String sendCmdToGetCollectTime() {
        DATA_READ_TYPE_FLAG = 12;
        String cmdStr = "";
        if (mDeviceVersionFlag != 1 && mDeviceVersionFlag == 2) {
            if (mReadThread == null) {
                mReadThread = new ReadThread(50);
                mReadThread.start();
            }
            mEnRead = true;
            Log.i("holterTool", TAG + ": run version 2 cmd to get collect time");
            byte[] timeCmd = new byte[6];
            timeCmd[0] = (byte) 0xAA;
            timeCmd[1] = (byte) 0x55;
            timeCmd[2] = (byte) 0x09;
            timeCmd[3] = (byte) 0x00;
            timeCmd[4] = (byte) (timeCmd[3] ^ timeCmd[2]);
            timeCmd[5] = (byte) 0xCB;
            try {
                mBTOutputStream.write(timeCmd, 0, timeCmd.length);
                cmdStr = bytesToHexString(timeCmd, timeCmd.length);
                Log.i("holterTool", TAG + ":" + cmdStr);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("holterTool", TAG + ", write get time cmd to device error:" + e.getMessage());
            }
        }
        return cmdStr;
    }

    /**
     * Sets the flag to 4 before writing so the next reply is parsed as boot or app mode; version-2
     * devices only.
     */
    public void sendDeviceStatusCmdToDevice() {
        DATA_READ_TYPE_FLAG = 4;
        if (mDeviceVersionFlag == 2) {
            if (mReadThread == null) {
                mReadThread = new ReadThread(50);
                mReadThread.start();
            }
            mEnRead = true;
            byte[] statusCmd = new byte[6];
            statusCmd[0] = (byte) 0xAA;
            statusCmd[1] = (byte) 0x55;
            statusCmd[2] = (byte) 0x0C;
            statusCmd[3] = (byte) 0x00;
            statusCmd[4] = (byte) (statusCmd[3] ^ statusCmd[2]);
            statusCmd[5] = (byte) 0xCB;
            try {
                mBTOutputStream.write(statusCmd);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("holterTool", "write device status error");
            }
        }
    }

    /**
     * Clears every ring, slot and lost-list value before asking for data so nothing from an
     * earlier playback is mixed in. This reset happens for any device, but the command and timers
     * are started only for version 2. The distance is set to 0 here but is recomputed from the
     * first package, because the last sequence goes back to -1.
     */
    public void sendHolterPlayBackCmd(int playbackParam) {
        DATA_READ_TYPE_FLAG = 15;
        firstReadCount = 0;
        secondReadCount = 0;
        useSecondBuffer = false;
        mIndexTotal = 0;
        mIndexTotalWriteBytes = 0;
        mIndexTotalRead = 0;
        mIndexTotalReadBytes = 0;
        mCompletePackageData250Hz2List.clear();
        mLostPackageArrays.clear();
        mLastReceiveDataFrameSequence = -1;
        mGroup256Count2 = 0;
        mTotalPackageIndex2 = 0;
        mFistPackageDistanceFrom0_2 = 0;
        mLastReceive0PackageCountIndex = 0;
        for (int i = 0; i < mCompletePackageDataBuffer2.length; i++) {
            mCompletePackageDataBuffer2[i] = null;
            mCompletePackageDataBufferFlag2[i] = false;
        }
        mBlockCount2 = 0;
        if (mDeviceVersionFlag != 1 && mDeviceVersionFlag == 2) {
            if (mReadThread == null) {
                mReadThread = new ReadThread(50);
                mReadThread.start();
            }
            mEnRead = true;
            // Eleven bytes: byte 4 is 0x08 ^ 0x04 = 0x0C, bytes 5 to 8 hold playbackParam
            // big-endian, and byte 9 XORs those four. For 300 = 0x0000012C the bytes are 00 00 01
            // 2C and the check is 0x01 ^ 0x2C = 0x2D.
            byte[] playbackCmd = new byte[11];
            playbackCmd[0] = (byte) 0xAA;
            playbackCmd[1] = (byte) 0x55;
            playbackCmd[2] = (byte) 0x08;
            playbackCmd[3] = (byte) 0x04;
            playbackCmd[4] = (byte) (playbackCmd[2] ^ playbackCmd[3]);
            ByteBuffer paramBuffer = ByteBuffer.allocate(4);
            paramBuffer.putInt(playbackParam);
            byte[] paramBytes = paramBuffer.array();
            System.arraycopy(paramBytes, 0, playbackCmd, 5, 4);
            byte paramCheck = paramBytes[0];
            for (int i = 1; i < 4; i++) {
                paramCheck ^= paramBytes[i];
            }
            playbackCmd[9] = paramCheck;
            playbackCmd[10] = (byte) 0xCB;
            try {
                mBTOutputStream.write(playbackCmd);
                Log.i("holterTool", "holter cmd str:" + bytesToHexString(playbackCmd, playbackCmd.length));
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("holterTool", "write holter cmd to device exception:" + e.getMessage());
            }
            //parses the received data; stops and saves the packages once no new data arrives for a while
            Timer oldCheckTimer = mCheckResultTimer2;
            if (oldCheckTimer != null) {
                oldCheckTimer.cancel();
            }
            mCheckResultTimer2 = new Timer();
            mCheckResultTimerTask2 = new TimerTask() {
                @Override
                public void run() {
                    if (mReadFlag2) {
                        // Parses only when more than two package lengths (274 bytes) are waiting,
                        // and at most one package per tick. From 153900 with a package found at
                        // 153950, readEnd is 154087, the byte count grows by 187 and the position
                        // wraps to 87; dealReceiveData mirrored those bytes there.
                        if (mIndexTotalReadBytes < mIndexTotalWriteBytes - ATotalPackageLength2 * 2) {
                            int readEnd = checkAndConstructObject2(mDataReceiveTotal, mIndexTotalRead, mIndexTotalRead + ATotalPackageLength2 * 2);
                            mIndexTotalReadBytes = mIndexTotalReadBytes + readEnd - mIndexTotalRead;
                            if (readEnd >= MAX_EFFECTIVE_LENGTH) {
                                readEnd %= MAX_EFFECTIVE_LENGTH;
                            }
                            mIndexTotalRead = readEnd;
                            Log.i("holterTool", "------------mIndexTotalRead1:" + mIndexTotalRead + ", indextotal:" + mIndexTotal);
                        }
                        // Stall detection: a tick on which neither the parse position nor the
                        // write position moved counts toward the stop limit, and any movement
                        // starts the count over.
                        if (mLastRead2 == mIndexTotalRead && mLastTotal2 == mIndexTotal) {
                            mBlockCount2++;
                        }
                        else {
                            mBlockCount2 = 0;
                        }
                        mLastRead2 = mIndexTotalRead;
                        mLastTotal2 = mIndexTotal;
                        Log.i("holterTool", "blockCount2:" + mBlockCount2);
                        if (mBlockCount2 >= mBlockMaxCount2) {
                            Log.i("holterTool", "arrange block max, stop check data from bluetooth device");
                            mReadFlag2 = false;
                            try {
                                mCheckResultTimer2.cancel();
                            } catch (Exception e) {
                                Log.i("holterTool", "----cancel check timer 2 exception");
                            }
                            finally {
                                mCheckResultTimer2 = null;
                            }
                            try {
                                mCheckResultTimerTask2.cancel();
                            } catch (Exception e) {
                                Log.i("holterTool", "cancel check task error");
                            }
                            finally {
                                mCheckResultTimerTask2 = null;
                            }
                            // No more data is expected, so lost packages are no longer asked for.
                            cancelWriteLostCmdTimer();
                            mCompletePackageData250Hz2List.clear();
                            // Collects the stored packages in slot order, skipping gaps, from
                            // slots up to mTotalPackageIndex2 and inside the 2000-slot buffer.
                            for (int i = 0; i <= mTotalPackageIndex2 && i < mCompletePackageDataBuffer2.length; i++) {
                                if (mCompletePackageDataBuffer2[i] != null) {
                                    mCompletePackageData250Hz2List.add(mCompletePackageDataBuffer2[i]);
                                }
                            }
                            // Saves the packages under the current time in milliseconds and
                            // broadcasts the saved path; with no packages a no-data broadcast goes
                            // out instead.
                            if (mCompletePackageData250Hz2List != null && mCompletePackageData250Hz2List.size() != 0) {
                                String binPath = BtTools.getInstance().save250HzPackages(mCompletePackageData250Hz2List, "" + System.currentTimeMillis());
                                Intent fixedEcgIntent = new Intent();
                                fixedEcgIntent.setAction("com.symetia.holter.time.fixed.ecg");
                                fixedEcgIntent.putExtra("ecg_local_holter_bin_path", binPath);
                                fixedEcgIntent.putExtra("ecg_local_holter_bin_hz", "1");
                                mCompletePackageData250Hz2List.clear();
                                mContext.sendBroadcast(fixedEcgIntent);
                            }
                            else {
                                Intent noDataIntent = new Intent();
                                noDataIntent.setAction("com.symetia.holter.time.fixed.ecg.no.data");
                                mCompletePackageData250Hz2List.clear();
                                mContext.sendBroadcast(noDataIntent);
                            }
                            // The timer was cancelled above, so this is the last tick.
                            return;
                        }
                        Log.i("holterTool", "------------------read and total's index:" + mIndexTotalRead + ", " + mIndexTotal + ", blockCount:" + mBlockCount2);
                    }
                }
            };
            // Set before scheduling so the first tick, after 1 second, already does work; ticks
            // follow every 16 ms at a fixed rate.
            mReadFlag2 = true;
            mCheckResultTimer2.scheduleAtFixedRate(mCheckResultTimerTask2, 1000, 16);
            //asks the device again for the packages in the lost list
            cancelWriteLostCmdTimer();
            mWriteLostCmdTimer = new Timer();
            mTimerTaskSendLostCmd = new TimerTask() {
                @Override
                public void run() {
                    synchronized (mLostPackageArrays) {
                        // Every 200 ms after a 500 ms start, walks the lost list under its lock.
                        // An entry is sent if it was never requested or its last request is at
                        // least TIME_STAMP_D_VALUE ms old. The return in finally ends the tick
                        // after the first write attempt, failed or not, so at most one request
                        // goes out per tick.
                        if (mLostPackageArrays.size() != 0 && mWriteLostCmdFlag) {
                            for (int i = 0; i < mLostPackageArrays.size(); i++) {
                                LostPackageInfo info = mLostPackageArrays.get(i);
                                String msg;
                                if (!info.getReceiveStatus()) {
                                    //not asked yet, or the last request is older than TIME_STAMP_D_VALUE
                                    if (!info.isWriteCmdFlag() || System.currentTimeMillis() - info.getTimeStamp() >= TIME_STAMP_D_VALUE) {
                                        // The request carries the lost sequence; byte 4 is the
                                        // sequence XOR 0x01, so sequence 0x05 gives 0x04.
                                        byte[] lostCmd = new byte[6];
                                        lostCmd[0] = (byte) 0xAA;
                                        lostCmd[1] = (byte) 0x58;
                                        lostCmd[2] = info.getSequence();
                                        lostCmd[3] = (byte) 0x01;
                                        lostCmd[4] = (byte) (lostCmd[2] ^ lostCmd[3]);
                                        lostCmd[5] = (byte) 0xCB;
                                        try {
                                            mBTOutputStream.write(lostCmd);
                                            info.setWriteCmdFlag(true);
                                            long now = System.currentTimeMillis();
                                            info.setTimeStamp(now);
                                            info.addWriteTime(now);
                                            Log.i("holterTool", "lost information: write lost cmd to device, info:" + info);
                                        } catch (IOException e) {
                                            Log.i("holterTool", "lost information: write lost package exception");
                                            e.printStackTrace();
                                        } finally {
                                            Log.i("holterTool", "lost information: have written lost cmd to device, info:" + info);
                                            return;
                                        }
                                    }
                                    msg = "lost information: time is not delayed:" + info + ", size:" + mLostPackageArrays.size();
                                }
                                else {
                                    msg = "lost information: have receive lost package in timer task, info:" + info;
                                }
                                Log.i("holterTool", msg);
                            }
                        }
                    }
                }
            };
            mWriteLostCmdTimer.schedule(mTimerTaskSendLostCmd, 500, 200);
        }
    }

    /**
     * Stores the read bytes in the ring. Bytes at or past MAX_EFFECTIVE_LENGTH are also copied to
     * the same position minus that length, and the write position wraps only once it reaches 800
     * past it. From 153700, 780 bytes go to 153700..154479, the last 480 also to 0..479, and the
     * position becomes 154480. Another 400 bytes reach 154880, which wraps to 880.
     */
    public void dealReceiveData(byte[] receiveData,int realLen) {
        String write = bytesToHexString(receiveData,realLen);
        Log.i("holterTool", "-----write index:" + mIndexTotal +", write string:" + write);
        //ring buffer: bytes written past MAX_EFFECTIVE_LENGTH are mirrored to the start
        if (mIndexTotal < MAX_EFFECTIVE_LENGTH) {
            for (int i =0;i < realLen;i++) {
                mDataReceiveTotal[mIndexTotal + i] = receiveData[i];
                if (mIndexTotal + i >= MAX_EFFECTIVE_LENGTH) {
                    mDataReceiveTotal[mIndexTotal + i - MAX_EFFECTIVE_LENGTH] = receiveData[i];
                }
            }
            mIndexTotal += realLen;
        }
        else if (mIndexTotal >= MAX_EFFECTIVE_LENGTH + 800) {
            for (int i =0;i < realLen;i++) {
                mDataReceiveTotal[mIndexTotal + i] = receiveData[i];
                mDataReceiveTotal[mIndexTotal + i - MAX_EFFECTIVE_LENGTH] = receiveData[i];
            }
            mIndexTotal = (mIndexTotal + realLen) % MAX_EFFECTIVE_LENGTH;
            Log.i("holterTool", "write data length >= MAX_EFFECTIVE_LENGTH + 800");
        }
        else {
            for (int i =0;i < realLen;i++) {
                mDataReceiveTotal[mIndexTotal + i] = receiveData[i];
                mDataReceiveTotal[mIndexTotal + i - MAX_EFFECTIVE_LENGTH] = receiveData[i];
            }
            mIndexTotal = ((mIndexTotal + realLen) >= (MAX_EFFECTIVE_LENGTH + 800))? ((mIndexTotal + realLen) % MAX_EFFECTIVE_LENGTH) : (mIndexTotal + realLen);
        }
        // Never wraps, so the parsing timer can compare it with the parsed byte count.
        mIndexTotalWriteBytes += realLen;
    }

    public abstract void textFromDevice(String text);

    /**
     * Tracks one lost sequence: whether a request has been written, when the last one was written,
     * and every write time.
     */
    private class LostPackageInfo {
        private long timeStamp;
        private boolean receiveStatus;
        private boolean writeCmdFlag;
        private List<Long> writeTimes = new ArrayList<>();
        private byte sequence;

        public LostPackageInfo(byte sequence) {
            this.sequence = sequence;
        }

        public byte getSequence() {
            return sequence;
        }

        public void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
        }

        public void setWriteCmdFlag(boolean writeCmdFlag) {
            this.writeCmdFlag = writeCmdFlag;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public void addWriteTime(long writeTime) {
            writeTimes.add(Long.valueOf(writeTime));
        }

        public boolean getReceiveStatus() {
            return receiveStatus;
        }

        public boolean isWriteCmdFlag() {
            return writeCmdFlag;
        }

        @Override
        public String toString() {
            return "sequence:" + (int) sequence + ", timeStamp:" + timeStamp + ", receive status:" + receiveStatus + ", writeCmdFlag:" + writeCmdFlag;
        }
    }

    /**
     * One thread serves every command reply. It polls available() and sleeps 10 ms when nothing is
     * waiting. It reads from the stream captured when it started. An exception ends it, but
     * mReadThread still refers to it, so a new thread starts only after destroyResource clears
     * that field.
     */
    class ReadThread extends Thread {

        private int pollIntervalMs = 50;

        public ReadThread(int pollIntervalMs) {
            this.pollIntervalMs = pollIntervalMs;
        }

        @Override
        public void run() {
            Log.i("loop", "enter capture thread");
            InputStream inputStream;
            try {
                inputStream = mBTInputStream;
                if (inputStream == null) {
                    return;
                }
                while (mEnRead) {
                    Log.i("holterTool","thread is in running:" + this.getId());
                    try {
                        if (inputStream.available() > 0) {
                            Log.i("holterTool","thread is running");
                            //dispatch by the type of the last command sent
                            if (DATA_READ_TYPE_FLAG ==0) {
                                continue;
                            }
                            //version
                            else if (DATA_READ_TYPE_FLAG ==6) {
                                sendStartCmdToDeviceAfterReadVersion(inputStream);
                            }
                            //boot or app mode
                            else if (DATA_READ_TYPE_FLAG ==4) {
                                readDeviceStatusInReadThread(inputStream);
                            }
                            //read collect time
                            else if (DATA_READ_TYPE_FLAG ==12) {
                                readCollectTimeFromDevice(inputStream);
                            }
                            //read collect event
                            else if (DATA_READ_TYPE_FLAG ==13) {
                                readCollectEventFromDevice(inputStream);
                            }
                            //holter ECG data
                            else if (DATA_READ_TYPE_FLAG ==15) {
                                Log.i("holterTool", "read data from 15");
                                readHolterEcgDataFromDevice(inputStream);
                            }
                            else if (DATA_READ_TYPE_FLAG ==16) {

                            }
                            //read total time
                            else if (DATA_READ_TYPE_FLAG ==17){
                                readHolterCollectTotalTime(inputStream);
                            }
                        } else {
                            Thread.sleep(10);
                        }
                    } catch (Exception e) {
                        Log.e("holterTool","-----exception read:" + e.getMessage());
                        e.printStackTrace();return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the first realLen bytes into lowercase hex, two digits per byte, so 0x0A becomes "0a".
     * A null or empty array gives null, and a realLen of 0 or -1 gives an empty string, which
     * callers search with contains.
     */
    public static String bytesToHexString(byte[] b,int realLen) {
        StringBuilder stringBuilder = new StringBuilder();
        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i < realLen; i++) {
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
