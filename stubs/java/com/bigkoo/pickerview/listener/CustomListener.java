// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview, not served by any registry):
// handed the caller's own layout once the picker has inflated it, to wire its buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {

    void customLayout(View v);
}
