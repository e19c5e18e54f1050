// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview, not served by any registry):
// told the index picked on each level when the picker returns its data.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
