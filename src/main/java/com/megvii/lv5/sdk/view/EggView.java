/*
 * Draws a white outlined oval with a 6-pixel stroke that fills the view and is inset further as
 * animValue rises.
 */
package com.megvii.lv5.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The egg-shaped face frame; animValue (0 to 100) shrinks it.
 */
public class EggView extends View {
    /**
     * Changing it does not redraw; call invalidate() so onDraw picks up the new value.
     */
    public int animValue;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public EggView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // inset = shorter side × animValue / 400. For example, a 400×600 view at 100 gives 100 px
        // at the sides and 130 px at top and bottom.
        float inset = Math.min(getWidth(), getHeight()) * animValue / 400f;
        oval.set(inset, inset * 1.3f, getWidth() - inset, getHeight() - inset * 1.3f);
        canvas.drawOval(oval, paint);
    }
}
