// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview, not served by any registry):
// wheels for the year, month, day, hours, minutes and seconds that the type asks for, kept
// inside the range (a 31st becomes the month's last day), starting from the date set.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final WheelView[] wheels = new WheelView[6];
    /** year, month (1-12), day, hours, minutes, seconds */
    private final int[] values = new int[6];
    private final int[] lows = new int[6];
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate != null ? options.startDate : yearStart(1900);
        // Without an end date, the range stops at 1 January 2100 at midnight, so picking the year
        // 2100 leaves only that one moment. The library's default range runs through December
        // 2100.
        end = options.endDate != null ? options.endDate : yearStart(2100);
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            values[i] = date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            final int field = i;
            wheels[i] = addWheel(options.labels[i]);
            wheels[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setOnItemSelectedListener(index -> {
                values[field] = lows[field] + index;
                refresh();
                if (options.timeSelectChangeListener != null) {
                    options.timeSelectChangeListener.onTimeSelectChanged(getDate());
                }
            });
        }
        refresh();
    }

    private static Calendar yearStart(int year) {
        Calendar c = Calendar.getInstance();
        c.set(year, 0, 1, 0, 0, 0);
        return c;
    }

    /** Recomputes each wheel's range from the ones before it and keeps every value inside. */
    private void refresh() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 6; i++) {
            int low = atStart ? start.get(FIELDS[i]) + (i == 1 ? 1 : 0) : (i == 1 || i == 2 ? 1 : 0);
            int high;
            if (i == 0) high = end.get(Calendar.YEAR);
            else if (atEnd) high = end.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            else high = i == 1 ? 12 : i == 2 ? 31 : i == 3 ? 23 : 59;
            if (i == 2) {
                Calendar month = Calendar.getInstance();
                month.clear();
                month.set(values[0], values[1] - 1, 1);
                high = Math.min(high, month.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            low = Math.min(low, high);
            values[i] = Math.max(low, Math.min(high, values[i]));
            lows[i] = low;
            List<String> items = new ArrayList<>();
            for (int v = low; v <= high; v++) items.add(String.valueOf(v));
            wheels[i].setItems(items, values[i] - low);
            atStart &= values[i] == low && low == start.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            atEnd &= values[i] == high && high == end.get(FIELDS[i]) + (i == 1 ? 1 : 0);
        }
    }

    private Date getDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(values[0], values[1] - 1, values[2], values[3], values[4], values[5]);
        return c.getTime();
    }

    @Override
    public void returnData() {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(getDate(), clickView);
        }
    }
}
