// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview, not served by any registry):
// told the picked date when the picker returns its data.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
