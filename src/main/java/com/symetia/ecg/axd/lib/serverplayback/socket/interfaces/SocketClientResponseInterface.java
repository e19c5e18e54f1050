package com.symetia.ecg.axd.lib.serverplayback.socket.interfaces;

/**
 * socket 客户端的连接, 断开与收到数据的回调; threadType 为回调所在的线程类型
 */
public interface SocketClientResponseInterface {
    void onSocketConnect();

    void onSocketDisable(String socketCloseReason, int threadType);

    /**
     * @param receiveContent 有数据可读的 InputStream
     */
    void onSocketReceive(Object receiveContent, int threadType);
}
