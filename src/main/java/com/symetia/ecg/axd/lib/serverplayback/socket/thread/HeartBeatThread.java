/*
 * Keeps a socket alive by writing the line "ping" every 5 seconds until it is stopped or the
 * socket looks disconnected. Each write and each close locks on the writer object, so other code
 * that writes through the same writer under that lock does not interleave with it. When the loop
 * exits for any reason, the writer is closed and the thread's original name is restored.
 */
package com.symetia.ecg.axd.lib.serverplayback.socket.thread;

import android.util.Log;

import com.symetia.ecg.axd.lib.serverplayback.socket.interfaces.SocketCloseInterface;
import com.symetia.ecg.axd.lib.serverplayback.socket.io.SocketUtils;

import java.io.PrintWriter;
import java.net.Socket;

/**
 *  定时发送心跳消息
 */
public class HeartBeatThread extends Thread {
    private final static String TAG = HeartBeatThread.class.getSimpleName();

    private SocketCloseInterface closeListener;
    private volatile String threadName;
    private final PrintWriter writer;
    private Socket socket;
    private boolean stopped = false;

    public HeartBeatThread(String name, PrintWriter oos, Socket socket,SocketCloseInterface l) {
        threadName = name;
        this.writer = oos;
        this.socket = socket;
        closeListener =  l;
    }

    /**
     * The socket counts as usable only if it is not closed, is connected and neither stream is
     * shut down. A failed check notifies the close listener and also ends the run loop, so this
     * happens at most once per run.
     */
    private boolean checkConnection() {
        if (!socket.isClosed() && socket.isConnected() && !socket.isInputShutdown()
                && !socket.isOutputShutdown()) {
            return true;
        }else {
            if (closeListener != null) {
                closeListener.onSocketDisconnection();
            }
        }
        return false;
    }

    /**
     * Sets the stop flag and closes the writer. The thread is not interrupted, so the loop only
     * sees the flag after its current sleep, up to 5 seconds later.
     */
    public void shutdown() {
        stopped = true;

        if (null != writer) {
            synchronized (writer) {
                SocketUtils.closeWriter(writer);
            }
        }
    }

    @Override
    public void run() {
        final Thread thread = Thread.currentThread();
        final String originalName = thread.getName();
        thread.setName("Processing-" + threadName);

        try {
            while (!stopped && checkConnection()) {
                if (null != writer) {
                    synchronized (writer) {
                        SocketUtils.writeLine("ping", writer);
                    }
                }

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (null != writer) {
                synchronized (writer) {
                    SocketUtils.closeWriter(writer);
                }
            }
            thread.setName(originalName);
            Log.i(TAG, "SocketHeartBeatThread finish");
        }
    }
}
