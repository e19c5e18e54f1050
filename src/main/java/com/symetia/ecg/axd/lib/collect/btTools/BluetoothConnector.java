/*
 * Builds an RFCOMM client socket for one Bluetooth device, connects it, and hands it back behind
 * the BluetoothSocketWrapper interface. The constructor stores the device, adapter, flag and UUID
 * list. When the list is null or empty it fills it with the serial port profile UUID, so connect()
 * can always read a first entry. connect() creates the socket, wraps it in SocketWrapperImpl and
 * connects, closing the wrapper before rethrowing if that fails. SocketWrapperImpl forwards each
 * call directly to the wrapped socket.
 */
package com.symetia.ecg.axd.lib.collect.btTools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Opens an RFCOMM connection to a Bluetooth device and wraps the resulting socket.
 */
public class BluetoothConnector {
    private BluetoothDevice device;
    private BluetoothAdapter adapter;
    private boolean secure;
    /**
     * Holds the wrapper from the most recent connect() call and is replaced on each call.
     */
    private BluetoothSocketWrapper socketWrapper;
    /**
     * connect() only ever uses the first UUID; any later entries are kept but never tried.
     */
    private List<UUID> uuids;
    private Context context;

    /**
     * Constructor. Falls back to the serial port profile UUID when no UUIDs are given.
     */

    public BluetoothConnector(Context context0, BluetoothDevice device0,
                              boolean secure0, BluetoothAdapter adapter0, List<UUID> uuids0) {
        device = device0;
        secure = secure0;
        adapter = adapter0;
        uuids = uuids0;
        context = context0;

        if(uuids == null || uuids.isEmpty()) {
            uuids = new ArrayList<UUID>();

            // serial port profile
            uuids.add(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        }

    }




    public BluetoothSocketWrapper connect() throws IOException {

        BluetoothSocket socket = null;

        // get(0) cannot fail here because the constructor guarantees the list holds at least one
        // UUID.
        UUID uuid = uuids.get(0);
        Log.i("blb_BluetoothConnector", "Attempting to connect to Protocol: "+uuid);

        if(secure) {
            socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
        } else {
            socket = device.createRfcommSocketToServiceRecord(uuid);
        }


        socketWrapper = new SocketWrapperImpl(socket);

        // A failed connect leaves the socket open, so it is closed first. Any error from closing
        // is dropped, and the caller sees the original IOException.
        try {
            socketWrapper.connect();
        } catch (IOException e) {
            try {
                socketWrapper.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        Log.i("blb_BluetoothConnector","after bt connect");

        return socketWrapper;

    }

    /**
     * Lets callers read the streams, device name and address, and close the link without holding a
     * BluetoothSocket directly; getUnderlyingSocket exposes the socket when it is needed.
     */
    public interface BluetoothSocketWrapper {

        InputStream getInputStream() throws IOException;

        OutputStream getOutputStream() throws IOException;

        String getRemoteDeviceName();

        void connect() throws IOException;

        String getRemoteDeviceAddress();

        void close() throws IOException;

        BluetoothSocket getUnderlyingSocket();

    }

    public static class SocketWrapperImpl implements BluetoothSocketWrapper {

        private BluetoothSocket socket;

        public SocketWrapperImpl(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        @Override
        public String getRemoteDeviceName() {
            return socket.getRemoteDevice().getName();
        }

        @Override
        public void connect() throws IOException {
            socket.connect();
        }

        @Override
        public String getRemoteDeviceAddress() {
            return socket.getRemoteDevice().getAddress();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }

        @Override
        public BluetoothSocket getUnderlyingSocket() {
            return socket;
        }
    }
}
