// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate; the served hyphenate-chat 3.9.2
// lacks callManager and CONNECTION_CONFLICT, and the chat/call service is not rebuilt):
// told how a login or logout went.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
