// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview, not served by any registry):
// told the date on the wheels each time one of them settles on another item.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {

    void onTimeSelectChanged(Date date);
}
