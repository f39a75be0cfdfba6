/*
 * Draws a filled pie sector in bgColor over the part of the circle that progress has not reached
 * yet, so the shaded area shrinks as percent grows from 0 to 100. The arc's bounds are the padded
 * content area, rebuilt in onSizeChanged. Each setter redraws through invalidate().
 */
package com.branoro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.branoro.connect.R;

public class SectorProgressView extends View
{

    /**
     * 背景颜色
     *
     */
    private int bgColor;

    private float percent;//百分比

    private float startAngle;//扇形开角角度

    /**
     * 背景画笔
     */
    private Paint bgPaint;

    /**
     * 扇形矩形区域
     */
    private RectF oval;

    public SectorProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.SectorProgressView, 0, 0);
        try
        {
            bgColor = ta.getColor(R.styleable.SectorProgressView_progress_bg_color, 0x4C000000);
            // percent is on a 0 to 100 scale. At 3.6 degrees per point, 100 is a full circle.
            percent = ta.getFloat(R.styleable.SectorProgressView_percent, 0f);
            // Adding 270 makes an angle of 0 point to 12 o'clock, since drawArc measures from 3
            // o'clock. The getter removes the shift, so its value can be passed back to
            // setStartAngle.
            startAngle = ta.getFloat(R.styleable.SectorProgressView_startAngle, 0) + 270;
        }
        finally
        {
            ta.recycle();
        }
        init();
    }

    private void init()
    {
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        float contentW = w - getPaddingLeft() - getPaddingRight();//扣除内边距
        float contentH = h - getPaddingBottom() - getPaddingTop();
        oval = new RectF(getPaddingLeft(), getPaddingTop(), contentW + getPaddingLeft(), contentH
                + getPaddingTop());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        //画扇形
        float angle = (startAngle + percent * 1.0f * 3.6f) % 360f;
        float bgAngle = (100 - percent) * 3.6f;
        canvas.drawArc(oval, angle, bgAngle, true, bgPaint);

    }

    /**
     *
     * getter and setter
     *
     */

    public int getBgColor()
    {
        return bgColor;
    }

    public void setBgColor(int bgColor)
    {
        this.bgColor = bgColor;
        // bgPaint exists only after init(), which the attribute constructor runs.
        bgPaint.setColor(bgColor);
        this.invalidate();
    }

    public float getStartAngle() {
        return startAngle - 270;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle + 270;
        this.invalidate();
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        // Values above 100 are ignored and the old percent stays. Values below 0 are stored as
        // given.
        if(percent > 100){
           return;
        }
        this.percent = percent;
        this.invalidate();

    }
}
