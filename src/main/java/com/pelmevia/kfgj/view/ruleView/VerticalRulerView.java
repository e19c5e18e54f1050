package com.pelmevia.kfgj.view.ruleView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The RulerView running top to bottom (body height).
 */
public class VerticalRulerView extends RulerView {

    public VerticalRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isVertical() {
        return true;
    }
}
