package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * The phone's Bluetooth stack towards the ECG device stand-in ({@link EcgDevice}), as Robolectric
 * shadows built on its own: discovery announces the devices switched on (DISCOVERY_STARTED, FOUND
 * for each, DISCOVERY_FINISHED when cancelled or after 12 s), and an RFCOMM socket to a device's
 * address is connected to that device. The system's ACL_CONNECTED / ACL_DISCONNECTED broadcasts
 * come from the device's link. Tests name both shadows in
 * {@code @Config(shadows = {EcgBluetooth.Adapter.class, EcgBluetooth.Device.class})}.
 */
public final class EcgBluetooth {
    private static final long DISCOVERY_MS = 12000;

    private EcgBluetooth() {
    }

    /** Delivers a system broadcast to the app's receivers, on the main looper. */
    static void broadcast(Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(intent));
    }

    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        private int round;

        @Implementation
        protected boolean startDiscovery() {
            if (!isEnabled()) {
                return false;
            }
            super.startDiscovery();
            int thisRound = ++round;
            broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            for (EcgDevice device : EcgDevice.IN_RANGE) {
                if (!device.connected()) {
                    broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, device.remote())
                            .putExtra(BluetoothDevice.EXTRA_NAME, device.name));
                }
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (round == thisRound && isDiscovering()) {
                    cancelDiscovery();
                }
            }, DISCOVERY_MS);
            return true;
        }

        @Implementation
        protected boolean cancelDiscovery() {
            boolean wasDiscovering = isDiscovering();
            super.cancelDiscovery();
            if (wasDiscovering) {
                broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
            return true;
        }
    }

    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice realDevice;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return EcgDevice.socketTo(realDevice.getAddress());
        }

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return EcgDevice.socketTo(realDevice.getAddress());
        }
    }
}
