package com.symetia.ecg.axd.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper with its clock in step with real time, in which the ECG device stand-in
 * (stubs/device) and the library's own timers and threads run, until a condition holds.
 */
public final class DeviceTime {
    private DeviceTime() {
    }

    public static void runUntil(BooleanSupplier condition, long limitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + limitMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("not within " + limitMs + " ms", condition.getAsBoolean());
    }
}
