/*
 * Wraps a SocketClientThread that starts as soon as the client is constructed, and forwards
 * outgoing messages and the close request to it.
 */
package com.symetia.ecg.axd.lib.serverplayback.socket;

import android.text.TextUtils;
import android.util.Log;

import com.symetia.ecg.axd.lib.serverplayback.socket.thread.SocketClientThread;
import com.symetia.ecg.axd.lib.serverplayback.socket.interfaces.SocketClientResponseInterface;

/**
 * 网络连接的socketClient
 */
public class SocketClient {

    private static final String TAG = "a";
    private SocketClientThread clientThread;

    public SocketClient(SocketClientResponseInterface clientResponse) {
        clientThread = new SocketClientThread("socketClientThread", clientResponse);
        clientThread.start();
    }

    /**
     * @param <T> 泛型 String
     */
    public <T> void send(T message){
        // The generic argument is cast to String, so a non-String message throws
        // ClassCastException; null or empty text is logged and dropped.
        String data = (String) message;
        if (TextUtils.isEmpty(data)) {
            Log.i(TAG, "sendData: 消息不能为空");
            return;
        }
        if (null != clientThread) {
            clientThread.send(data);
        }
    }

    /**
     * Closes the socket and stops its threads.
     */
    public void close() {
        if (null != clientThread) {
            clientThread.close("closed by the client");
        }
    }
}
