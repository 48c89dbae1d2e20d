/*
 * Draws today's day of month as a small number centered over a TypefaceButton's own content. The
 * number, its paint and its measured size are all set up once in init, and onDraw reuses them
 * after the button has drawn itself. showTime switches the number between the button's text color
 * and transparent, then forces a redraw.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import java.util.Calendar;

public class CalendarIconButton extends TypefaceButton {
    private String mCurrentDay;
    private float mTextWidth;
    private float mTextHeight;
    private Paint mTextPaint;
    private boolean showTime = true;

    public CalendarIconButton(Context context) {
        super(context);
        init(context);
    }

    public CalendarIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // current day
        mCurrentDay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        float mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTypeface(Typefaces.get(context, Typefaces.FONT_TEXT));
        mTextPaint.setColor(getCurrentTextColor());
        // Multiplying 10 by scaledDensity gives a 10sp text size in pixels that follows the user's
        // font scale.
        mTextPaint.setTextSize(10 * mScaledDensity);

        Rect mBounds = new Rect();
        mTextPaint.getTextBounds(mCurrentDay, 0, mCurrentDay.length(), mBounds);
        mTextWidth = mTextPaint.measureText(mCurrentDay);
        mTextHeight = mBounds.height();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (showTime)
            mTextPaint.setColor(getCurrentTextColor());
        else
            mTextPaint.setColor(getResources().getColor(android.R.color.transparent));
        canvas.save();
        // x centers the number by its measured advance width; y puts the baseline half the glyph
        // height below the middle. Example: on a 48x48 canvas with width 12 and height 10, it
        // draws at (18, 29).
        canvas.drawText(mCurrentDay, canvas.getWidth() / 2.0F - mTextWidth / 2,
                canvas.getHeight() / 2.0F + mTextHeight / 2, mTextPaint);
        canvas.restore();
    }

    public void showTime(boolean showTime) {
        this.showTime = showTime;
        invalidate();
    }
}
