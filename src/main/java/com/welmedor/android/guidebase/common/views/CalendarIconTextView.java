/*
 * Overlays a day-of-month number on a calendar icon that is shown as this TypefaceTextView's text.
 * setDate swaps the text between a calendar and a calendar-outline string resource, stores the
 * day, and re-measures it with the shared paint. onDraw centers the stored day over the icon.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.welmedor.android.guidebase.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarIconTextView extends TypefaceTextView {
    private String mCurrentDay;
    private float mTextWidth;
    private float mTextHeight;
    private Paint mTextPaint;

    public CalendarIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        // paint
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTypeface(Typefaces.get(context, Typefaces.FONT_TEXT));
        mTextPaint.setColor(getCurrentTextColor());
        // The paint must be fully set up before setDate runs below, since setDate measures the day
        // with it.
        mTextPaint.setTextSize(10 * mScaledDensity);

        // show today's date and measure its text
        setDate(new Date());
        Rect mBounds = new Rect();
        mTextPaint.getTextBounds(mCurrentDay, 0, mCurrentDay.length(), mBounds);
        mTextWidth = mTextPaint.measureText(mCurrentDay);
        mTextHeight = mBounds.height();
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The color is re-read on every draw so that the number follows state-driven changes to
        // the text color.
        mTextPaint.setColor(getCurrentTextColor());
        // A null date leaves mCurrentDay null, so only the outline icon is drawn, with no number.
        if (!TextUtils.isEmpty(mCurrentDay)) {
            canvas.save();
            canvas.drawText(mCurrentDay, canvas.getWidth() / 2.0F - mTextWidth / 2,
                    canvas.getHeight() / 2.0F + mTextHeight / 2, mTextPaint);
            canvas.restore();
        }
    }

    /**
     * Example: a date on the 7th sets the filled calendar text and stores "7", while null shows
     * the outline and clears the day. Width and height are re-measured for each day because "7"
     * and "17" differ in width, and onDraw centers with them.
     */
    public void setDate(Date date) {
        if (date == null) {
            setText(R.string.icon_font_calendar_outline);
            mCurrentDay = null;
        } else {
            setText(R.string.icon_font_calendar);
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(date);
            int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            mCurrentDay = String.valueOf(mDay);
            Rect mBounds = new Rect();
            mTextPaint.getTextBounds(mCurrentDay, 0, mCurrentDay.length(), mBounds);
            mTextWidth = mTextPaint.measureText(mCurrentDay);
            mTextHeight = mBounds.height();
        }
        invalidate();
    }
}
