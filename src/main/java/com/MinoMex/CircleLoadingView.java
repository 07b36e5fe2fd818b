/*
 * Draws a progress ring: a full light-grey circle, then a blue arc that starts at twelve o'clock
 * and runs clockwise, its sweep set by the stored percent. setProgress stores the percent and
 * requests a redraw.
 */
package com.MinoMex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The update screens' ring: a grey circle with the part done (0 to 100) drawn over it from the
 * top, clockwise.
 */
public class CircleLoadingView extends View {
    private int progress = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rectF = new RectF();

    public CircleLoadingView(Context context) {
        super(context);
    }

    public CircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamps the value, so 130 becomes 100 and -5 becomes 0, and the arc never sweeps more
        // than one full turn.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        // Leaves one stroke width of margin. For example, a 120 px view gives a stroke of 10 and a
        // radius of 50, so the stroke's outer edge (55) stays inside the view.
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        rectF.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(rectF, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x1E, 0x90, 0xFF));
        canvas.drawArc(rectF, -90, 360 * progress / 100f, false, paint);
    }
}
