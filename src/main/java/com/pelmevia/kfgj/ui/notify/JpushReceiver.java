/*
 * Turns each received push message into a NotificationActivity screen: the JSON text is parsed
 * into JpushMsgBean and its fields become the activity's extras.
 */
package com.pelmevia.kfgj.ui.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.pelmevia.kfgj.bean.JpushMsgBean;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush's custom messages: the message (JpushMsgBean as JSON) is shown by
 * NotificationActivity, whose "yes" hands its type and ids to NotificationManager.
 */
public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JpushMsgBean message = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), JpushMsgBean.class);
        // Gson yields null for a null or empty string, so a broadcast without a message ends here
        // instead of opening an empty screen.
        if (message == null) {
            return;
        }
        // A receiver's context isn't an activity, so FLAG_ACTIVITY_NEW_TASK is needed or
        // startActivity throws.
        context.startActivity(new Intent(context, NotificationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(NotificationActivity.INTENT_TITLE, message.tip)
                .putExtra(NotificationActivity.INTENT_CONTENT, message.context)
                .putExtra(NotificationActivity.INTENT_TYPE, message.type)
                .putExtra(NotificationActivity.INTENT_QUESTIONID, message.patientQuestionId)
                .putExtra(NotificationActivity.INTENT_REVIEWID, message.reviewId));
    }
}
