// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview, not served by any registry):
// the settings both builders share; each setter returns the builder for chaining.
package com.bigkoo.pickerview.builder;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.CustomListener;

public abstract class PickerBuilder<B extends PickerBuilder<B>> {

    protected final PickerOptions options = new PickerOptions();

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    /** Shows the caller's layout above the wheels instead of the default cancel/title/confirm bar. */
    public B setLayoutRes(int res, CustomListener listener) {
        options.layoutRes = res;
        options.customListener = listener;
        return self();
    }

    public B setDividerColor(int color) {
        options.dividerColor = color;
        return self();
    }

    public B setTextColorCenter(int color) {
        options.textColorCenter = color;
        return self();
    }
}
