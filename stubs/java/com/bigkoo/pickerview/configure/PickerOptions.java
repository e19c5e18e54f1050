// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview, not served by any registry):
// everything a builder collects for the picker it builds, with the defaults.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {

    public Context context;
    public ViewGroup decorView;
    public int layoutRes;
    public CustomListener customListener;
    public String titleText = "";
    public boolean outSideCancelable = true;

    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;
    public int dividerColor = 0xFFD5D5D5;
    public int bgColor = Color.WHITE;
    public float lineSpacingMultiplier = 1.6f;
    /** in sp */
    public int textSizeContent = 18;
    /** false writes the label after every item, true only after the centre one */
    public boolean isCenterLabel = true;

    // time picker: year, month, day, hours, minutes, seconds
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"年", "月", "日", "时", "分", "秒"};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;

    // options picker (one level)
    public String optionsLabel = "";
    public int option1;
    public OnOptionsSelectListener optionsSelectListener;
}
