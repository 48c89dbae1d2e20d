/*
 * setProgress clamps and stores the sweep in degrees and setCircleColor sets the paint colour;
 * each requests a redraw. onDraw then strokes the arc to fit the view's current size.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welmedor.android.guidebase.common.utils.ResourceUtils;

// A ring around the header icon, drawn as an arc of the given degrees (0-360) from the top
public class VerificationProgressIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mProgress;

    public VerificationProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ResourceUtils.dpToPx(context, 3));
    }

    public void setCircleColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0–360, so 400 draws a full ring and -5 draws nothing.
        mProgress = Math.max(0, Math.min(360, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the 3 dp stroke keeps the stroke, which is centred on the oval, inside
        // the view.
        float inset = mPaint.getStrokeWidth() / 2;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A start of -90 degrees is the top, a positive sweep runs clockwise, and false draws no
        // lines to the centre.
        canvas.drawArc(mBounds, -90, mProgress, false, mPaint);
    }
}
