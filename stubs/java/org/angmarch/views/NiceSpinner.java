// Stand-in for NiceSpinner (org.angmarch.views, not served by any registry): the spinner's view,
// a text with a drop-down arrow. The app only declares one and never gives it items, so it has
// no list to drop down.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class NiceSpinner extends TextView {

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
    }
}
