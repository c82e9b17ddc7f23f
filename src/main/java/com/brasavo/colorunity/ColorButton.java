/*
 * A View that fills the area inside its padding with one solid colour; setColor stores the colour
 * in the shared Paint and invalidates, so the next onDraw shows it.
 */
package com.brasavo.colorunity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A button that fills its colour inside its padding.
 */
public class ColorButton extends View {
    private final Paint paint = new Paint();

    public ColorButton(Context context) {
        super(context);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With 10 px of padding on every side, a 100 × 60 view fills the rectangle from (10, 10)
        // to (90, 50).
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom(), paint);
    }
}
