/*
 * A TextView that shrinks its own font while the text wraps. Each draw with more than one line and
 * no explicit line break lowers the size by one pixel. Because changing the size lays the view out
 * and draws it again, this repeats until the text fits on one line.
 */
package com.MinoMex;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class BaikeTextView extends AppCompatTextView{


    public BaikeTextView( Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaikeTextView( Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaikeTextView( Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getLineCount();
        float textSize = getTextSize();
        // 多于一行时缩小字号; text with a line break stays on several lines at any size, so it keeps
        // its size
        if(count>1 && !getText().toString().contains("\n")){
            setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize-1);

        }


    }
}
