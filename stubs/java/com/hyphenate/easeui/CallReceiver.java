// Stand-in for easeui's CallReceiver (com.hyphenate.easeui, not served by any registry; the
// chat/call service is not rebuilt): receives the incoming-call broadcast
// (EMCallManager.getIncomingCallBroadcastAction). With no call screens to open, it logs who is
// calling and with what kind of call.
package com.hyphenate.easeui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CallReceiver", "incoming " + intent.getStringExtra("type") + " call from " + intent.getStringExtra("from"));
    }
}
