// Part of the PinLockView replacement (see PinLockView): a row of dots drawn on a Canvas, filled
// for each digit entered.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private int filled = 0;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    /**
     * Dot size and colour are fixed here; the library's indicator reads diameter, spacing and
     * colours from XML attributes.
     */
    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = 16 * getResources().getDisplayMetrics().density;
        paint.setColor(0xFF424242);
        paint.setStrokeWidth(dotSize / 8);
    }

    void updateDot(int length) {
        filled = length;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (dotSize * (2 * PinLockView.PIN_LENGTH - 1)), widthMeasureSpec),
                resolveSize((int) dotSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = dotSize / 2 - paint.getStrokeWidth();
        float left = (getWidth() - dotSize * (2 * PinLockView.PIN_LENGTH - 1)) / 2;
        for (int i = 0; i < PinLockView.PIN_LENGTH; i++) {
            paint.setStyle(i < filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawCircle(left + dotSize * (2 * i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
