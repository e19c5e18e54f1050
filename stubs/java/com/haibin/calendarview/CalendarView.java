// Stand-in for CalendarView (com.haibin.calendarview, not served by any registry):
// a month grid under a row of weekday names (Sunday first). A tapped day is selected and
// reported; moving to the previous or next month selects its first day (today in today's month)
// and reports that. Days with a mark in setSchemeDate show it in its colour.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {

    public interface OnCalendarSelectListener {

        /**
         * Nothing in this stub ever calls this, since it has no date range; the real CalendarView
         * calls it when a day outside the range set on it is chosen.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private static final String WEEK = "日一二三四五六";
    private static final int SELECTED_COLOR = Color.rgb(0x00, 0xBE, 0x6E);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final java.util.Calendar today = java.util.Calendar.getInstance();
    private int shownYear = today.get(java.util.Calendar.YEAR);
    private int shownMonth = today.get(java.util.Calendar.MONTH) + 1;
    private Calendar selected = day(shownYear, shownMonth, today.get(java.util.Calendar.DAY_OF_MONTH));
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener listener;

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static Calendar day(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        return c;
    }

    /** Reports the days selected from now on; the one selected at first (today) is not reported. */
    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    /** Today's year. */
    public int getCurYear() {
        return today.get(java.util.Calendar.YEAR);
    }

    /** Today's month, 1 to 12. */
    public int getCurMonth() {
        return today.get(java.util.Calendar.MONTH) + 1;
    }

    public void scrollToPre() {
        showMonth(shownMonth == 1 ? shownYear - 1 : shownYear, shownMonth == 1 ? 12 : shownMonth - 1);
    }

    public void scrollToNext() {
        showMonth(shownMonth == 12 ? shownYear + 1 : shownYear, shownMonth == 12 ? 1 : shownMonth + 1);
    }

    private void showMonth(int year, int month) {
        shownYear = year;
        shownMonth = month;
        boolean current = year == getCurYear() && month == getCurMonth();
        select(day(year, month, current ? today.get(java.util.Calendar.DAY_OF_MONTH) : 1), false);
    }

    private void select(Calendar day, boolean isClick) {
        selected = day;
        invalidate();
        if (listener != null) listener.onCalendarSelect(day, isClick);
    }

    /** Marks keyed by the marked day's toString(). */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        this.schemes = schemes;
        invalidate();
    }

    private java.util.Calendar monthStart() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c;
    }

    /** 0 for Sunday */
    private int firstWeekday() {
        return monthStart().get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        return monthStart().getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (7 * 44 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / 7f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
        float textMiddle = (paint.descent() + paint.ascent()) / 2;
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK.substring(i, i + 1), cellW * (i + 0.5f), cellH / 2 - textMiddle, paint);
        }
        int first = firstWeekday();
        for (int d = 1; d <= daysInMonth(); d++) {
            int cell = first + d - 1;
            float cx = cellW * (cell % 7 + 0.5f);
            float cy = cellH * (cell / 7 + 1.5f);
            Calendar c = day(shownYear, shownMonth, d);
            boolean isSelected = c.toString().equals(selected.toString());
            boolean isToday = shownYear == getCurYear() && shownMonth == getCurMonth()
                    && d == today.get(java.util.Calendar.DAY_OF_MONTH);
            paint.setTextSize(14 * density);
            if (isSelected) {
                paint.setColor(SELECTED_COLOR);
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.42f, paint);
            }
            paint.setColor(isSelected ? Color.WHITE : isToday ? SELECTED_COLOR : Color.DKGRAY);
            canvas.drawText(String.valueOf(d), cx, cy - textMiddle, paint);
            Calendar mark = schemes.get(c.toString());
            if (mark != null) {
                float r = 8 * density;
                float mx = cx + cellW / 2 - r;
                float my = cy - cellH / 2 + r;
                paint.setColor(mark.getSchemeColor());
                canvas.drawCircle(mx, my, r, paint);
                if (mark.getScheme() != null) {
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(10 * density);
                    canvas.drawText(mark.getScheme(), mx, my - (paint.descent() + paint.ascent()) / 2, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int column = (int) (event.getX() / (getWidth() / 7f));
            int row = (int) (event.getY() / (getHeight() / 7f)) - 1;
            int d = row * 7 + column - firstWeekday() + 1;
            if (row >= 0 && column < 7 && d >= 1 && d <= daysInMonth()) {
                select(day(shownYear, shownMonth, d), true);
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
