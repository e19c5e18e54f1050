package com.pelmevia.kfgj.view.ruleView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ruler dragged under a fixed centre line to pick a value. Positions are ticks from min to max;
 * interval ticks make one unit, so the value at tick n is min + (n - min) / interval (height:
 * min 100, interval 2 gives half centimetres). Every fifth tick is longer, every tenth is
 * labelled with its value, textOffset (dp) below the ticks. The listener hears the value while
 * dragging (status 1) and once more when the ruler settles on a tick (status 0).
 */
public class RulerView extends View {

    public interface RuleListener {
        void onValueChange(int status, float value);
    }

    public static final int STATUS_SETTLED = 0;
    public static final int STATUS_MOVING = 1;

    private final float mDensity = getResources().getDisplayMetrics().density;
    private final float mTickSpacing = 8 * mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMin = 0, mMax = 100, mInterval = 1;
    private float mTextOffset = 20;
    private float mNumber;
    private float mLastTouch;
    private RuleListener mListener;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(12 * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * True for a ruler that runs top to bottom.
     */
    protected boolean isVertical() {
        return false;
    }

    public void setMin(int min) {
        mMin = min;
    }

    public void setMax(int max) {
        mMax = max;
    }

    public void setNumber(int number) {
        mNumber = number;
        invalidate();
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public void setTextOffset(int textOffset) {
        mTextOffset = textOffset;
    }

    public void setRuleListener(RuleListener listener) {
        mListener = listener;
        notifyValue(STATUS_SETTLED);
    }

    public float getValue() {
        return mMin + (Math.round(mNumber) - mMin) / (float) mInterval;
    }

    private void notifyValue(int status) {
        if (mListener != null) {
            mListener.onValueChange(status, getValue());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float length = isVertical() ? getHeight() : getWidth();
        if (isVertical()) {
            // Drawn as the horizontal ruler turned a quarter clockwise.
            canvas.save();
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        }
        float centre = length / 2;
        int first = Math.max(mMin, (int) (mNumber - centre / mTickSpacing) - 1);
        int last = Math.min(mMax, (int) (mNumber + centre / mTickSpacing) + 1);
        mPaint.setColor(Color.GRAY);
        for (int tick = first; tick <= last; tick++) {
            float x = centre + (tick - mNumber) * mTickSpacing;
            int step = tick - mMin;
            float tickLength = (step % 10 == 0 ? 24 : step % 5 == 0 ? 16 : 10) * mDensity;
            canvas.drawLine(x, 0, x, tickLength, mPaint);
            if (step % 10 == 0) {
                float value = mMin + step / (float) mInterval;
                String label = value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
                canvas.drawText(label, x, tickLength + mTextOffset * mDensity, mPaint);
            }
        }
        mPaint.setColor(Color.parseColor("#00DA88"));
        canvas.drawRect(centre - mDensity, 0, centre + mDensity, 32 * mDensity, mPaint);
        if (isVertical()) {
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float position = isVertical() ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mNumber = Math.max(mMin, Math.min(mMax, mNumber - (position - mLastTouch) / mTickSpacing));
                notifyValue(STATUS_MOVING);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mNumber = Math.round(mNumber);
                notifyValue(STATUS_SETTLED);
                invalidate();
                break;
        }
        mLastTouch = position;
        return true;
    }
}
