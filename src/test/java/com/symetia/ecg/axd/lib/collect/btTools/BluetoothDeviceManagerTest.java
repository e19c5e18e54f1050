/*
 * Feeds BluetoothDeviceManager.parse one byte stream built from frames, and checks what reaches
 * CollectController.mainHandler. The stream holds three junk bytes, a valid frame, the same frame
 * with a broken checksum, a corrupt frame of another type and the first 100 bytes of a valid
 * frame. The test captures the posted messages, checks the samples, power and lead states of the
 * valid frame, the error message, and how many bytes parse reports as used. clearHandler resets
 * the static handler and BluetoothConfig.mode, which the parsing changes, after each test.
 */
package com.symetia.ecg.axd.lib.collect.btTools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData2;
import com.symetia.ecg.axd.lib.collect.bean.ErrorReceiveData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device's byte stream cut into frames and packets and handed to the collect handler. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceManagerTest {
    /**
     * Copies of every message the collect handler got, in the order they arrived.
     */
    private final List<Message> posted = new ArrayList<>();

    @After
    public void clearHandler() {
        CollectController.mainHandler = null;
        BluetoothConfig.mode = 0;
    }

    /** A 2.0 frame: 16 samples of 8 leads as 12-bit big-endian values, lead-off bits, power. */
    static byte[] frame(int sequence, short[][] leads, int leadOff, int power) {
        // Layout: header AA 58, then sequence, a zero byte and the sample count 16, a header check
        // byte, 256 data bytes (16 samples × 8 leads × 2), lead-off bits, power, a data check byte
        // and the tail CB, 266 bytes in all.
        byte[] f = new byte[266];
        f[0] = (byte) 0xAA;
        f[1] = 0x58;
        f[2] = (byte) sequence;
        f[4] = 16;
        // The header check is the XOR of bytes 2 to 4.
        f[5] = (byte) (f[2] ^ f[3] ^ f[4]);
        for (int i = 0; i < 16; i++) {
            for (int k = 0; k < 8; k++) {
                // Only the low 4 bits of the high byte are kept, so a negative value goes out as
                // 12-bit two's complement. For example, -1200 is sent as 0xB50, and the asserts
                // below require parse to sign-extend it back to -1200.
                f[6 + i * 16 + k * 2] = (byte) ((leads[k][i] >> 8) & 0x0F);
                f[7 + i * 16 + k * 2] = (byte) leads[k][i];
            }
        }
        f[262] = (byte) leadOff;
        f[263] = (byte) power;
        for (int i = 6; i < 264; i++) {
            // The data check byte is the XOR of bytes 6 to 263, data, lead-off and power together.
            f[264] ^= f[i];
        }
        f[265] = (byte) 0xCB;
        return f;
    }

    @Test
    public void framesBecomeSamplesAndLeadStates() {
        CollectController.mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, because the looper recycles the original once
                // handleMessage returns.
                posted.add(Message.obtain(msg));
            }
        };
        short[][] leads = new short[8][16];
        for (int k = 0; k < 8; k++) {
            for (int i = 0; i < 16; i++) {
                // Values run from -1200 for lead 0 up to 1005 for lead 7, all inside the signed
                // 12-bit range the frame can carry.
                leads[k][i] = (short) ((k - 4) * 300 + i * 7);
            }
        }
        // 0x84 sets lead-off bits 2 and 7, which the lead-status assert expects as
        // {0,0,1,0,0,0,0,1}.
        byte[] good = frame(7, leads, 0x84, 3);
        byte[] corrupt = frame(8, leads, 0, 4);
        // Byte 100 lies in the data, so the header stays valid and only the XOR at byte 264 no
        // longer matches.
        corrupt[100] ^= 0x10;
        byte[] v1Corrupt = new byte[265];
        v1Corrupt[0] = (byte) 0xAA;
        v1Corrupt[1] = 0x55;
        v1Corrupt[2] = 0x01;
        v1Corrupt[264] = 0x33;

        // Offsets: junk at 0..2, the valid frame at 3, the corrupt one at 269, the AA 55 frame at
        // 535 and the partial valid frame at 800, 900 bytes in all.
        byte[] stream = new byte[3 + 266 + 266 + 265 + 100];
        stream[0] = (byte) 0xAA;
        stream[1] = 0x12;
        System.arraycopy(good, 0, stream, 3, 266);
        System.arraycopy(corrupt, 0, stream, 269, 266);
        System.arraycopy(v1Corrupt, 0, stream, 535, 265);
        System.arraycopy(good, 0, stream, 800, 100);

        // parse returns how many bytes it consumed; the caller has to keep the rest for the next
        // read.
        int used = new BluetoothDeviceManager(null).parse(stream, stream.length);
        // The handler was bound to the main looper, so nothing reaches posted until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("the partial frame at the end waits for more bytes", 800, used);
        // Only two messages arrive: the valid frame's packet and one error message; the junk and
        // the rest post nothing.
        assertEquals(2, posted.size());
        assertEquals(613, posted.get(0).what);
        CompletePackageData2 parsed = (CompletePackageData2) posted.get(0).obj;
        assertEquals(7, parsed.getFrameSequence());
        assertEquals(3, parsed.getPower());
        assertArrayEquals(new int[]{0, 0, 1, 0, 0, 0, 0, 1}, parsed.getLeadStatus());
        short[][] samples = parsed.getDataFromPackage();
        for (int k : new int[]{0, 1, 3, 4, 5, 6}) {
            assertArrayEquals("lead " + k, leads[k], samples[k]);
        }
        // Lead 2's bit is set, so its 16 samples come back as zeros, not as the values that were
        // sent.
        assertArrayEquals("a fallen-off lead reads zeros", new short[16], samples[2]);
        assertEquals(611, posted.get(1).what);
        assertEquals(408, posted.get(1).arg1);
        assertEquals(ErrorReceiveData.class, posted.get(1).obj.getClass());
        // The stream also switches BluetoothConfig.mode to 1, which clearHandler undoes for other
        // tests.
        assertEquals(1, BluetoothConfig.mode);
    }
}
