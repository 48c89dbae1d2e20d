/*
 * Draws a red dot over this TypefaceTextView after showMessageIndicator(true) and hides it again
 * after false; each call redraws the view.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.utils.ResourceUtils;

public class ChatIconTextView extends TypefaceTextView {
    private Paint mPaint;
    private boolean isNew;
    private int mPadding;
    private int mPaddingRight;
    private int mRadius;

    public ChatIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // constants
        mPadding = (int) ResourceUtils.dpToPx(context, 7);
        mPaddingRight = (int) ResourceUtils.dpToPx(context, 10);
        // All three offsets are converted from dp and truncated to whole pixels.
        mRadius = (int) ResourceUtils.dpToPx(context, 3.5f);

        // paint
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.sunrise_red));

        // The indicator starts hidden until showMessageIndicator is called.
        isNew = false;
        invalidate();
    }

    public void showMessageIndicator(boolean show) {
        isNew = show;
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (isNew) {

            canvas.save();
            // The dot's center sits 10dp right of and 7dp above the view's center. Example: at
            // density 2 on a 48x48 canvas, the center is (44, 10) with radius 7.
            canvas.drawCircle(canvas.getWidth() / 2.0F + mPaddingRight, canvas.getHeight() / 2.0F - mPadding, mRadius, mPaint);
            canvas.restore();
        }
    }
}
