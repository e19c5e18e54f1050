/*
 * The constructor fixes today's date and the number of months. The adapter works out each
 * position's month by adding months to the first one and binds its day cells. Taps go to
 * onDayClick, which updates the shared mStart and mEnd and rebinds every month. The binder reads
 * those two fields and mTimeInfo to colour each cell.
 */
package com.pelmevia.kfgj.ui.home.healthmanage.date;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A scrolling list of month grids, from December 2019 (where the record dates start) to this
 * month, for picking a date range: the first tap sets the start, the next tap on a later or equal
 * day sets the end and reports both as "yyyy-MM-dd"; a tap after that starts a new range. Days
 * after today can't be picked; days named by setTimeInfo are marked as holding records.
 */
public class CalendarList extends RecyclerView {

    /**
     * Calendar months are zero-based, so DECEMBER is 11.
     */
    private static final int FIRST_YEAR = 2019, FIRST_MONTH = Calendar.DECEMBER;
    private static final int COLOR_SELECTED = Color.parseColor("#00DA88");
    private static final int COLOR_IN_RANGE = Color.parseColor("#C8F5E4");
    private static final int COLOR_HAS_DATA = Color.parseColor("#FBBC12");

    public interface OnDateSelected {
        void onDateSelected(String startDate, String endDate);
    }

    private OnDateSelected mOnDateSelected;
    private List<String> mTimeInfo = new ArrayList<>();
    private String mStart, mEnd;
    private final String mToday;
    private final int mMonthCount;

    public CalendarList(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar now = Calendar.getInstance();
        mToday = format(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // Counts months inclusively from the first month. For March of two years later (month 2):
        // (2) * 12 + 2 - 11 + 1 = 16, December plus 12 plus 3.
        mMonthCount = (now.get(Calendar.YEAR) - FIRST_YEAR) * 12 + now.get(Calendar.MONTH) - FIRST_MONTH + 1;
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MonthAdapter());
        // Opens on the last position, the current month.
        scrollToPosition(mMonthCount - 1);
    }

    public void setOnDateSelected(OnDateSelected onDateSelected) {
        mOnDateSelected = onDateSelected;
    }

    public void setTimeInfo(List<String> timeInfo) {
        // Null becomes an empty list so the binder's contains() never sees null. A non-null list
        // is kept by reference.
        mTimeInfo = timeInfo == null ? new ArrayList<>() : timeInfo;
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Drops the chosen range.
     */
    public void clearState1() {
        mStart = null;
        mEnd = null;
        getAdapter().notifyDataSetChanged();
    }

    private static String format(int year, int month, int day) {
        // month + 1 turns the zero-based month into a calendar month. Zero padding makes string
        // order match date order, so compareTo can compare dates.
        return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day);
    }

    private void onDayClick(String date) {
        // A new start is taken when none is set, when a range is already complete, or when the tap
        // is earlier than the start. Otherwise the tap is on or after the start and closes the
        // range; tapping the start again gives a one-day range.
        if (mStart == null || mEnd != null || date.compareTo(mStart) < 0) {
            mStart = date;
            mEnd = null;
        } else {
            mEnd = date;
            if (mOnDateSelected != null) {
                mOnDateSelected.onDateSelected(mStart, mEnd);
            }
        }
        // The whole list is rebound because the range can span months that are not visible.
        getAdapter().notifyDataSetChanged();
    }

    private class MonthAdapter extends Adapter<MonthHolder> {

        @NonNull
        @Override
        public MonthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MonthHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull MonthHolder holder, int position) {
            Calendar month = Calendar.getInstance();
            // clear() drops the current time fields so the Calendar is exactly the 1st of the
            // month. add then carries over into later years.
            month.clear();
            month.set(FIRST_YEAR, FIRST_MONTH, 1);
            month.add(Calendar.MONTH, position);
            int year = month.get(Calendar.YEAR), monthIndex = month.get(Calendar.MONTH);
            holder.title.setText(year + "年" + (monthIndex + 1) + "月");
            // Columns start on Sunday. If the 1st is a Wednesday, offset = 4 - 1 = 3, so cells 0
            // to 2 stay blank and cell 3 shows 1.
            int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < holder.cells.length; i++) {
                TextView cell = holder.cells[i];
                int day = i - offset + 1;
                // Cells are reused across months, so every blank cell must also have its text,
                // background and listener reset.
                if (day < 1 || day > days) {
                    cell.setText("");
                    cell.setBackgroundColor(Color.TRANSPARENT);
                    cell.setOnClickListener(null);
                    continue;
                }
                final String date = format(year, monthIndex, day);
                boolean future = date.compareTo(mToday) > 0;
                boolean ends = date.equals(mStart) || date.equals(mEnd);
                boolean inRange = mStart != null && mEnd != null && date.compareTo(mStart) > 0 && date.compareTo(mEnd) < 0;
                cell.setText(String.valueOf(day));
                // Future days are grey whatever else applies. Range ends come next, then record
                // dates, then plain days.
                cell.setTextColor(future ? Color.LTGRAY : ends ? Color.WHITE : mTimeInfo.contains(date) ? COLOR_HAS_DATA : Color.DKGRAY);
                // The range ends are excluded by the strict comparisons, so only the days between
                // them get the lighter background.
                cell.setBackgroundColor(ends ? COLOR_SELECTED : inRange ? COLOR_IN_RANGE : Color.TRANSPARENT);
                cell.setOnClickListener(future ? null : v -> onDayClick(date));
            }
        }

        @Override
        public int getItemCount() {
            return mMonthCount;
        }
    }

    private static class MonthHolder extends ViewHolder {
        final TextView title;
        /**
         * 42 cells are six weeks. A 31-day month starting on Saturday needs 6 + 31 = 37 cells,
         * more than five weeks hold.
         */
        final TextView[] cells = new TextView[42];

        MonthHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Converts 8dp into pixels for this screen's density.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            title = new TextView(context);
            title.setPadding(pad, pad, pad, pad);
            title.setTextColor(Color.BLACK);
            root.addView(title);
            GridLayout grid = new GridLayout(context);
            grid.setColumnCount(7);
            root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < cells.length; i++) {
                cells[i] = new TextView(context);
                cells[i].setGravity(Gravity.CENTER);
                cells[i].setPadding(0, pad, 0, pad);
                // Cell i sits at row i / 7 and column i % 7. Weight 1 with width 0 shares the
                // width equally among the seven columns.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(i / 7), GridLayout.spec(i % 7, 1f));
                params.width = 0;
                grid.addView(cells[i], params);
            }
        }
    }
}
