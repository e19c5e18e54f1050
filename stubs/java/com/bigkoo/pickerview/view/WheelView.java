// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview, not served by any registry):
// a wheel of text items: dragged up or down, it settles on the nearest item and reports it.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A drag moves the items one for one, and on release the wheel snaps straight to the nearest item.
 * There is no fling momentum and no cyclic mode, and the items are drawn flat. The library keeps a
 * flung wheel turning, can wrap around, and draws its items on a curved drum.
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ITEMS = 7;

    private final PickerOptions options;
    private final String label;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private List<String> items = new ArrayList<>();
    private int current;
    /** The item at the centre, fractional while dragged. */
    private float position;
    private float lastY;
    private OnItemSelectedListener listener;

    public WheelView(Context context, PickerOptions options, String label) {
        super(context);
        this.options = options;
        this.label = label == null ? "" : label;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent,
                context.getResources().getDisplayMetrics()));
        // a line is the text size times the spacing multiplier (font metrics are 0 where no fonts are)
        itemHeight = paint.getTextSize() * options.lineSpacingMultiplier;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items, int current) {
        this.items = items;
        this.current = Math.max(0, Math.min(current, items.size() - 1));
        this.position = this.current;
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int centre = Math.round(position);
        paint.setColor(options.dividerColor);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        float baseline = (paint.descent() + paint.ascent()) / 2;
        for (int i = centre - VISIBLE_ITEMS / 2 - 1; i <= centre + VISIBLE_ITEMS / 2 + 1; i++) {
            if (i < 0 || i >= items.size()) continue;
            boolean isCentre = i == centre;
            String text = items.get(i) + (isCentre || !options.isCenterLabel ? label : "");
            paint.setColor(isCentre ? options.textColorCenter : options.textColorOut);
            canvas.drawText(text, centerX, centerY + (i - position) * itemHeight - baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                position = Math.max(0, Math.min(items.size() - 1, position - (event.getY() - lastY) / itemHeight));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int settled = Math.round(position);
                boolean changed = settled != current;
                setItems(items, settled);
                if (changed && listener != null) {
                    listener.onItemSelected(settled);
                }
                return true;
            default:
                return true;
        }
    }
}
