package com.pelmevia.kfgj.view;

import android.app.Activity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Opens a date/time picker and hands back the picked moment as text in the given pattern.
 */
public class MyTimerPickerView {

    public interface OnSelectListener {
        void selectTimeCallBack(String time);
    }

    /**
     * The flags choose which wheels show: year, month, day, hour, minute.
     */
    public static void showTimePicker(Activity activity, final OnSelectListener listener, final String pattern,
                                      boolean year, boolean month, boolean day, boolean hour, boolean minute) {
        new TimePickerBuilder(activity, (date, v) -> listener.selectTimeCallBack(new SimpleDateFormat(pattern, Locale.CHINA).format(date)))
                .setType(new boolean[]{year, month, day, hour, minute, false})
                .build()
                .show();
    }
}
