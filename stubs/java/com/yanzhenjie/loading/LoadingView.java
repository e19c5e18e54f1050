// Stand-in for com.yanzhenjie.loading.LoadingView (the loading 1.0.2 library that
// recyclerview-swipe 1.1.4's load-more footer uses, not served by any registry): three dots
// whose colours move round while the view is shown.
package com.yanzhenjie.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws three evenly spaced dots and, while visible and attached, redraws every 200 ms with the
 * colours shifted one place, cycling every three frames.
 */
public class LoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private int[] colors = {0xFF777777, 0xFF777777, 0xFF777777};
    private int step;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleColors(int color1, int color2, int color3) {
        colors = new int[]{color1, color2, color3};
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (40 * density), widthMeasureSpec), resolveSize((int) (16 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth() / 6f, getHeight() / 2f) * 0.8f;
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[(i + step) % 3]);
            canvas.drawCircle(getWidth() * (2 * i + 1) / 6f, getHeight() / 2f, r, paint);
        }
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            step++;
            postInvalidateDelayed(200);
        }
    }
}
