/*
 * Connects to the server, then makes one UTF-8 writer that the heartbeat thread and the send
 * thread share. Messages queued before the connection are handed to the send thread before
 * onSocketConnect fires. The thread then peeks one byte at a time and passes the stream to the
 * callback, until end of stream, an IOException or close(). close() runs once, whichever thread
 * calls it first, stops both helper threads and reports one reason.
 */
package com.symetia.ecg.axd.lib.serverplayback.socket.thread;

import android.util.Log;

import com.symetia.ecg.axd.lib.serverplayback.socket.interfaces.SocketClientResponseInterface;
import com.symetia.ecg.axd.lib.serverplayback.socket.interfaces.SocketCloseInterface;
import com.symetia.ecg.axd.lib.serverplayback.socket.io.SocketUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * 连接 SocketUtils.serverIp:serverPort, 启动发送线程和心跳线程, 有数据到达时把输入流交给回调读取
 */
public class SocketClientThread extends Thread implements SocketCloseInterface {
    private static final String TAG = SocketClientThread.class.getSimpleName();
    public static final int CLIENT_THREAD = 1;

    private final SocketClientResponseInterface response;
    /**
     * Guarded by its own lock; holds only the messages sent while sendThread is still null.
     */
    private final List<String> pending = new ArrayList<>();
    private Socket socket;
    private SendThread sendThread;
    private HeartBeatThread heartBeatThread;
    /**
     * Volatile because the read loop checks it without a lock while close() sets it from other
     * threads.
     */
    private volatile boolean closed;

    public SocketClientThread(String name, SocketClientResponseInterface response) {
        super(name);
        this.response = response;
    }

    /**
     * 连接建立之前发送的消息在连接后按顺序发出
     */
    public void send(String message) {
        // Under this lock a message either lands in pending before run() drains it, or sees
        // sendThread already set, so none is lost and the order holds.
        synchronized (pending) {
            if (sendThread == null) {
                pending.add(message);
                return;
            }
        }
        sendThread.enqueue(message);
    }

    @Override
    public void run() {
        try {
            // Each call below on this thread reports with CLIENT_THREAD.
            socket = new Socket(SocketUtils.serverIp, SocketUtils.serverPort);
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
            heartBeatThread = new HeartBeatThread("heartBeat", writer, socket, this);
            heartBeatThread.start();
            // Draining inside the lock keeps early messages ahead of any send() made during the
            // handoff.
            synchronized (pending) {
                sendThread = new SendThread("send", writer);
                for (String message : pending) {
                    sendThread.enqueue(message);
                }
                pending.clear();
            }
            sendThread.start();
            response.onSocketConnect();

            PushbackInputStream input = new PushbackInputStream(socket.getInputStream());
            while (!closed) {
                // Blocks until a byte arrives; -1 means the server ended the stream.
                int first = input.read();
                if (first < 0) {
                    break;
                }
                // Pushed back so the callback reads the message from its first byte.
                input.unread(first);
                response.onSocketReceive(input, CLIENT_THREAD);
            }
            // If close() already ran on another thread, this returns at once and the first reason
            // stands.
            close("server closed the connection");
        } catch (IOException e) {
            Log.i(TAG, "socket error: " + e.getMessage());
            close(e.getMessage());
        }
    }

    @Override
    public void onSocketDisconnection() {
        close("heartbeat found the connection closed");
    }

    /**
     * Synchronized together with the closed check, so cleanup and onSocketDisable happen only
     * once.
     */
    public synchronized void close(String reason) {
        if (closed) {
            return;
        }
        closed = true;
        if (sendThread != null) {
            sendThread.shutdown();
        }
        if (heartBeatThread != null) {
            heartBeatThread.shutdown();
        }
        if (socket != null) {
            SocketUtils.shutdownInput(socket);
            try {
                socket.close();
            } catch (IOException e) {
                Log.i(TAG, "close failed: " + e.getMessage());
            }
        }
        // Runs on the caller's thread, which may be the heartbeat thread, yet always reports
        // CLIENT_THREAD.
        response.onSocketDisable(reason, CLIENT_THREAD);
    }
}
