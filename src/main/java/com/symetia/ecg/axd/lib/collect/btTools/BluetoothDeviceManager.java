/*
 * Finds one device through classic discovery, connects it on a background thread and turns its
 * byte stream into messages for CollectController.mainHandler. The discovery receiver hands the
 * first matching device to connect, which records the address in BluetoothConfig, opens the socket
 * and loops in readFrames. readFrames buffers bytes and lets parse find headers and pass whole
 * messages to handleFrame. Data frames are posted to the handler, while version replies only
 * update BluetoothConfig. Commands go out through write on the same socket, so they do nothing
 * before a link exists or after closeConnection; lost-frame requests are kept in a locked map and
 * resent by a timer thread.
 */
package com.symetia.ecg.axd.lib.collect.btTools;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData;
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData2;
import com.symetia.ecg.axd.lib.collect.bean.ErrorReceiveData;
import com.symetia.ecg.axd.lib.collect.bean.PersonInfoFor24Hours;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 实时采集的蓝牙设备管理: 按名称和地址白名单搜索设备, 以 RFCOMM(SPP) 连接, 读取设备发来的字节流,
 * 拆成数据包后发给 CollectController.mainHandler, 并发送版本查询, 丢包重发请求和 Holter 启动/结束命令.
 * <p>
 * 设备发来的数据:
 * 2.0 帧 (266 字节) AA 58 序号 长度(2) 校验 | 16×8×2 数据 | 导联脱落 | 电量 | 6..263 的异或 | CB  -> what 613
 * 1.0 包 (265 字节, 见 CompletePackageData)                                             -> what 611, arg1 0
 * 1.0 包头正确但校验错误                                                                  -> what 611, arg1 408
 * 版本应答 AA 55 86 长度 校验 ... (第 9, 10 字节为主, 次版本号) 为 2.0 设备, AA 55 AA 为 1.0 设备.
 */
public class BluetoothDeviceManager {
    private static final String TAG = "BluetoothDeviceManager";

    /**
     * 6 header bytes, 256 data bytes (16 × 8 × 2), lead-off, battery, check and CB: 6 + 256 + 4 =
     * 266.
     */
    private static final int FRAME2_LENGTH = 266;
    private static final byte[] VERSION_CMD_V1 = {(byte) 0xAA, 0x55, (byte) 0xAA, 0x08, 0x00, 0x00, 0x5D};
    private static final byte[] VERSION_CMD_V2 = {(byte) 0xAA, 0x55, 0x06, 0x00, 0x06, (byte) 0xCB};
    // 结束实时传输, 让设备空闲(与 Holter 回放工具的空闲命令相同)
    private static final byte[] END_CMD = {(byte) 0xAA, 0x58, 0x00, 0x00, 0x00, (byte) 0xCB};
    /**
     * Milliseconds between resend requests for one lost frame, and also the period of the
     * lost-frame timer.
     */
    private static final int LOST_RETRY_INTERVAL = 200;
    /**
     * A lost frame leaves the map after this many requests, whether or not the resent frame
     * arrived.
     */
    private static final int LOST_MAX_RETRIES = 5;

    /**
     * 最近一次搜索中找到的目标设备, 搜索开始时清空
     */
    public static BluetoothDevice foundDevice;

    private Activity activity;
    private BluetoothAdapter adapter;
    private String nameFilter;
    /**
     * An empty list accepts any address; setAddressWhitelist turns null into an empty list.
     */
    private List<String> addressWhitelist = new ArrayList<>();
    /**
     * Set by startDiscovery and read by isTarget for each device found.
     */
    private int discoveryType;
    private BroadcastReceiver discoveryReceiver;

    /**
     * Set by the connect thread once the link is up and cleared by closeConnection.
     */
    private BluetoothConnector.BluetoothSocketWrapper socket;
    private OutputStream outputStream;
    /**
     * Volatile because closeConnection clears it on the caller's thread while the reader thread
     * checks it.
     */
    private volatile boolean reading;
    /**
     * Stays true after startVersionCheck, so every later link sends the version query as soon as
     * it is up.
     */
    private boolean versionRequested;

    // 丢失帧序号 -> 已请求次数 和 上次请求时间
    private final Map<Byte, long[]> lostFrames = new LinkedHashMap<>();
    /**
     * Created when the first frame is reported lost and kept running until destroy; each tick
     * calls requestLostFrames.
     */
    private Timer lostFrameTimer;

    public BluetoothDeviceManager(Activity ac) {
        this.activity = ac;
        // getDefaultAdapter gives null on hardware without Bluetooth, and startDiscovery then
        // returns false.
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Holter 启动命令写入设备后的结果
     */
    public void notifyHolterResult(boolean result) {
    }

    /**
     * 找到的设备连接失败(在主线程调用)
     */
    public void notifyConnectFailed() {
    }

    public void setDeviceNameFilter(String name) {
        this.nameFilter = name;
    }

    public void setAddressWhitelist(List<String> addresses) {
        // The given list is stored by reference, not copied.
        this.addressWhitelist = addresses == null ? new ArrayList<String>() : addresses;
    }

    /**
     * 开始搜索; 名称含过滤串, 地址在白名单中(白名单为空时不限), 设备类型为 type(未知类型也接受)的第一台设备被连接
     */
    public boolean startDiscovery(int type) {
        if (adapter == null) {
            return false;
        }
        discoveryType = type;
        // Cleared so the receiver accepts a new match; only the first match of each search gets
        // connected.
        foundDevice = null;
        // The receiver is registered once per manager and reused by later searches; destroy
        // unregisters it.
        if (discoveryReceiver == null) {
            discoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The foundDevice check stops a second connect when more ACTION_FOUND
                    // broadcasts arrive before the cancel takes effect.
                    if (foundDevice == null && device != null && isTarget(device)) {
                        foundDevice = device;
                        adapter.cancelDiscovery();
                        connect(device);
                    }
                }
            };
            activity.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        }
        // A search already running is cancelled so that startDiscovery begins a new one.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        return adapter.startDiscovery();
    }

    private boolean isTarget(BluetoothDevice device) {
        String name = device.getName();
        // A null name is rejected even with no filter; the filter is a case-insensitive substring,
        // so "ecg" matches "AB-ECG-01".
        if (name == null || (nameFilter != null && !name.toLowerCase().contains(nameFilter.toLowerCase()))) {
            return false;
        }
        int type = device.getType();
        // Unknown and dual-mode devices pass for any requested type; other types must equal
        // discoveryType.
        if (type != BluetoothDevice.DEVICE_TYPE_UNKNOWN && type != BluetoothDevice.DEVICE_TYPE_DUAL
                && type != discoveryType) {
            return false;
        }
        if (addressWhitelist.isEmpty()) {
            return true;
        }
        for (String address : addressWhitelist) {
            if (address.equalsIgnoreCase(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    private void connect(final BluetoothDevice device) {
        // Runs on its own thread because both the socket connect and the read loop block.
        new Thread() {
            @Override
            public void run() {
                // set first: the controller asks for the address as soon as the link comes up
                BluetoothConfig.address = device.getAddress();
                // Tells a failed connect apart from a read failure after the link was up.
                boolean linked = false;
                try {
                    socket = new BluetoothConnector(activity, device, true, adapter, null).connect();
                    outputStream = socket.getOutputStream();
                    linked = true;
                    reading = true;
                    // Tells the controller the link is up, with arg1 0 and no object.
                    post(CollectController.refreshMessageId, 0, null);
                    // Sends a version check that was requested before the link existed.
                    if (versionRequested) {
                        sendVersionQuery();
                    }
                    // Blocks until reading is cleared or the stream ends.
                    readFrames(socket.getInputStream());
                } catch (IOException e) {
                    Log.i(TAG, "connect or read failed: " + e.getMessage());
                    // Only a failed connect clears the address and calls notifyConnectFailed on
                    // the UI thread; a read failure after linking is only logged.
                    if (!linked) {
                        BluetoothConfig.address = "";
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyConnectFailed();
                            }
                        });
                    }
                }
            }
        }.start();
    }

    private void readFrames(InputStream input) throws IOException {
        // Bytes are kept across reads, so a message split over several reads is joined before
        // parsing.
        byte[] buffer = new byte[8192];
        int length = 0;
        while (reading) {
            int read = input.read(buffer, length, buffer.length - length);
            if (read < 0) {
                break;
            }
            length += read;
            // For example, if bytes 0..265 form one valid 2.0 frame and bytes 266..299 begin
            // another, parse returns 266 and the 34-byte tail moves to index 0 for the next read
            // to extend.
            int used = parse(buffer, length);
            System.arraycopy(buffer, used, buffer, 0, length - used);
            length -= used;
        }
    }

    /**
     * 从 data[0..length) 中拆出完整的包并发出, 返回已处理的字节数; 不完整的包留待下次
     */
    int parse(byte[] data, int length) {
        int i = 0;
        // At least three bytes must remain from i, because frameLength reads data[i + 1] and
        // data[i + 2].
        while (i + 2 < length) {
            // With exactly three bytes left and 0x86 third, the length byte at i + 3 has not
            // arrived yet, so the bytes are kept until it does.
            if (i + 3 == length && data[i + 2] == (byte) 0x86) {
                return i;
            }
            // A byte that starts no known header is skipped one at a time.
            int need = data[i] == (byte) 0xAA ? frameLength(data, i) : -1;
            if (need < 0) {
                i++;
            } else if (i + need > length) {
                // The message is incomplete, so it stays unconsumed and is parsed again after the
                // next read.
                return i;
            } else {
                // An invalid 2.0 frame skips only its first byte, so a real header inside it is
                // still found.
                i += handleFrame(data, i, need) ? need : 1;
            }
        }
        // When the loop ends, up to two trailing bytes stay unconsumed, since one byte can't hold
        // a whole header.
        return i;
    }

    // the length of the message that starts at data[i], or -1 if no known header starts there
    private int frameLength(byte[] data, int i) {
        if (data[i + 1] == 0x58) {
            return FRAME2_LENGTH;
        }
        if (data[i + 1] != 0x55) {
            return -1;
        }
        // AA 55 01 starts a 1.0 data packet.
        if (data[i + 2] == 0x01) {
            return CompletePackageData.LENGTH;
        }
        // AA 55 AA is the 1.0 version reply, only three bytes long.
        if (data[i + 2] == (byte) 0xAA) {
            return 3;
        }
        // For example, a length byte of 4 gives max(11, 11) = 11, 10 gives 17, and 0 still gives
        // 11, so bytes 9 and 10 exist for handleFrame.
        if (data[i + 2] == (byte) 0x86) {
            // AA 55 86 长度 校验 数据 数据校验 CB
            return Math.max(11, 7 + (data[i + 3] & 0xFF));
        }
        // AA 55 followed by any other byte is no header, and parse skips the AA.
        return -1;
    }

    // returns false when a 2.0 frame header was not followed by a valid frame
    private boolean handleFrame(byte[] data, int start, int length) {
        // The copy is needed because the read buffer is compacted and overwritten by later reads
        // while the handler still holds the posted object.
        byte[] frame = new byte[length];
        System.arraycopy(data, start, frame, 0, length);
        if (frame[1] == 0x58) {
            byte check = 0;
            // The XOR runs over bytes 6..264, check byte included, so it is zero exactly when byte
            // 264 equals the XOR of bytes 6..263.
            for (int j = 6; j < 265; j++) {
                check ^= frame[j];
            }
            if (check != 0 || frame[265] != (byte) 0xCB) {
                return false;
            }
            // The mode is set again on every valid frame, so it follows whichever packet kind
            // arrived last.
            BluetoothConfig.mode = 2;
            post(613, 0, new CompletePackageData2(frame));
        } else if (frame[2] == 0x01) {
            BluetoothConfig.mode = 1;
            // The header matched but the checksum did not, which is reported as arg1 408 with the
            // raw bytes.
            if (CompletePackageData.isValid(frame, 0)) {
                post(611, 0, new CompletePackageData(frame));
            } else {
                post(611, 408, new ErrorReceiveData(frame));
            }
        } else {
            // Anything else reaching here is a version reply; its full bytes are kept as hex.
            BluetoothConfig.versionMessage = bytesToHex(frame, frame.length);
            if (frame[2] == (byte) 0x86) {
                BluetoothConfig.deviceVersionFlag = 2;
                // For example, bytes 2 and 1 give the text "2.1" and the version 2.1f.
                BluetoothConfig.currentVersion = Float.parseFloat(frame[9] + "." + frame[10]);
            } else {
                BluetoothConfig.deviceVersionFlag = 1;
                BluetoothConfig.currentVersion = 1.0f;
            }
            Log.i(TAG, "device version:" + BluetoothConfig.currentVersion);
        }
        return true;
    }

    private void post(int what, int arg1, Object obj) {
        // Messages are dropped while no handler is set.
        Handler handler = CollectController.mainHandler;
        if (handler != null) {
            handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }

    private boolean write(byte[] cmd) {
        // Reading the field once means a concurrent closeConnection nulling it can't cause a null
        // dereference between the check and the write.
        OutputStream out = outputStream;
        if (out == null) {
            return false;
        }
        try {
            out.write(cmd);
            out.flush();
            return true;
        } catch (IOException e) {
            Log.i(TAG, "write to device failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * 记录丢失的帧(received 为 false)或已补收的帧; 丢失帧每 200 ms 向设备请求重发一次, 最多 5 次
     */
    public void updateLostPackage(byte sequence, boolean received) {
        // The lock is shared with the timer thread that runs requestLostFrames.
        synchronized (lostFrames) {
            if (received) {
                lostFrames.remove(sequence);
            } else if (!lostFrames.containsKey(sequence)) {
                // The entry holds the request count and the last request time, both starting at 0,
                // so the next tick requests the frame at once.
                lostFrames.put(sequence, new long[]{0, 0});
            }
        }
        // The timer is started only once; later lost frames reuse it.
        if (!received && lostFrameTimer == null) {
            lostFrameTimer = new Timer();
            // First run after 200 ms, then every 200 ms.
            lostFrameTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    requestLostFrames();
                }
            }, LOST_RETRY_INTERVAL, LOST_RETRY_INTERVAL);
        }
    }

    private void requestLostFrames() {
        long now = System.currentTimeMillis();
        synchronized (lostFrames) {
            List<Byte> expired = new ArrayList<>();
            for (Map.Entry<Byte, long[]> entry : lostFrames.entrySet()) {
                long[] state = entry.getValue();
                // Entries requested less than 200 ms ago wait for a later tick.
                if (now - state[1] < LOST_RETRY_INTERVAL) {
                    continue;
                }
                byte seq = entry.getKey();
                // AA 58 序号 01 校验 CB: 请求重发该序号的帧
                write(new byte[]{(byte) 0xAA, 0x58, seq, 0x01, (byte) (seq ^ 0x01), (byte) 0xCB});
                state[1] = now;
                // After the fifth request the entry is dropped whether or not the frame came back.
                if (++state[0] >= LOST_MAX_RETRIES) {
                    expired.add(seq);
                }
            }
            // Removal is done after the loop because removing during the entrySet iteration would
            // throw ConcurrentModificationException.
            for (Byte seq : expired) {
                lostFrames.remove(seq);
            }
        }
    }

    public String getConnectedAddress() {
        return BluetoothConfig.address;
    }

    public float getDeviceVersion() {
        return BluetoothConfig.currentVersion;
    }

    /**
     * 查询设备版本: 先发 1.0 的查询, 200 ms 后再发 2.0 的查询
     */
    public void startVersionCheck() {
        versionRequested = true;
        // Without a link, connect sends the query once the link comes up.
        if (outputStream != null) {
            sendVersionQuery();
        }
    }

    private void sendVersionQuery() {
        write(VERSION_CMD_V1);
        // Each query starts a new one-shot Timer; the 2.0 query goes out 200 ms after the 1.0
        // query whether or not a reply came.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                write(VERSION_CMD_V2);
            }
        }, 200);
    }

    /**
     * 写入启动24小时 Holter 的命令帧: AA 55 07 14 校验 | 姓名(10, GBK) 出生年月日 性别 当前年月日时分秒 | 异或 CB
     */
    public void sendHolterStart(PersonInfoFor24Hours info) {
        // 27 = 5 header bytes + 20 payload bytes + check + CB.
        byte[] cmd = new byte[27];
        cmd[0] = (byte) 0xAA;
        cmd[1] = 0x55;
        cmd[2] = 0x07;
        // 0x14 = 20, the payload length at indexes 5..24.
        cmd[3] = 0x14;
        // Header check 0x07 ^ 0x14 = 0x13.
        cmd[4] = (byte) (cmd[2] ^ cmd[3]);
        try {
            // A name longer than 10 GBK bytes is cut to 10, and a shorter one leaves zeros because
            // the new array starts zeroed; if GBK is unavailable, the name stays all zeros.
            byte[] name = info.getName().getBytes("GBK");
            System.arraycopy(name, 0, cmd, 5, Math.min(name.length, 10));
        } catch (UnsupportedEncodingException e) {
            Log.i(TAG, "name encoding failed");
        }
        // Written in command order: birth date, sex, then the current date and time.
        byte[] fields = {info.getBirthYear(), info.getBirthMonth(), info.getBirthDay(), info.getSex(),
                info.getYear(), info.getMonth(), info.getDay(), info.getHour(), info.getMinute(), info.getSecond()};
        System.arraycopy(fields, 0, cmd, 15, fields.length);
        // cmd[25] starts at 0 and ends as the XOR of the 20 payload bytes.
        for (int i = 5; i < 25; i++) {
            cmd[25] ^= cmd[i];
        }
        cmd[26] = (byte) 0xCB;
        // Reports only whether the write succeeded, not any device reply.
        notifyHolterResult(write(cmd));
    }

    public void sendEndCmd() {
        write(END_CMD);
    }

    public void closeConnection() {
        // Stops the reader loop; closing the socket ends a read in progress, and the connect
        // thread logs that exception without calling notifyConnectFailed.
        reading = false;
        // Cleared before the socket closes so that writes from here on return false.
        outputStream = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.i(TAG, "close failed: " + e.getMessage());
            }
            socket = null;
        }
        BluetoothConfig.address = "";
    }

    public void destroy() {
        // Besides closing, stops the lost-frame timer, removes the discovery receiver and cancels
        // any search.
        closeConnection();
        if (lostFrameTimer != null) {
            lostFrameTimer.cancel();
            lostFrameTimer = null;
        }
        if (discoveryReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is caught and logged.
                activity.unregisterReceiver(discoveryReceiver);
            } catch (Exception e) {
                Log.i(TAG, "unregister receiver failed");
            }
            discoveryReceiver = null;
        }
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    /**
     * 小写十六进制, 无分隔符, 如 {0xAA, 0x05} -> "aa05"
     */
    public static String bytesToHex(byte[] data, int length) {
        StringBuilder builder = new StringBuilder();
        // Each byte is masked to 0..255 as an int before formatting; length may be less than
        // data.length.
        for (int i = 0; i < length; i++) {
            builder.append(String.format("%02x", data[i] & 0xFF));
        }
        return builder.toString();
    }
}
