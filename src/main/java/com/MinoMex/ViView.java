/*
 * Custom view that, on every draw, creates two fresh paints and draws a red quarter arc plus a red
 * ring centred in the view. Measurement, layout and touch handling all fall through to View
 * unchanged.
 */
package com.MinoMex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ViView extends View {

    public ViView(Context context) {
        super(context);
    }

    public ViView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    Paint paint;

    Context context;

    public ViView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Only this constructor keeps the context; the other three leave the field null.
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // x is the width minus 225, so the rectangle below spans 225 to 2·width−225 on both axes;
        // with width 1080, x is 855 and the bounds run from 225 to 1935, mostly past the right and
        // bottom edges.
        int x = getWidth()-225;
        Paint paintA = new Paint();
        Paint paintB = new Paint();
        paintA.setAntiAlias(true);
        paintB.setAntiAlias(true);
        paintA.setColor(Color.RED);
        paintB.setColor(Color.WHITE);
        RectF rectF = new RectF(getWidth()-x, getWidth()-x, x+getWidth(), x+getWidth());
        paintA.setStrokeWidth(450);
        // Starts at −90 degrees (twelve o'clock) and sweeps 90 degrees clockwise to three o'clock,
        // without joining to the centre.
        canvas.drawArc(rectF,-90,90,false,paintA);

        // The white disc of radius 300 is drawn after the red one of radius 450, so it covers the
        // middle and leaves a red ring 150 pixels wide; reversing the order would show a solid red
        // disc.
        canvas.drawCircle(getWidth()/2, getHeight()/2, 450, paintA);
        canvas.drawCircle(getWidth()/2, getHeight()/2, 300, paintB);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
