/*
 * The constructor sets up the three paints once, for either the selected or the normal look. Each
 * makeIcon call then renders one square bitmap from them, so one generator serves any number of
 * cluster labels.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.utils.ResourceUtils;

// Draws a map cluster marker: a filled circle with the count; the selected one is inverted
public class ClusterIconGenerator {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMinSize;
    private final float mPadding;

    public ClusterIconGenerator(Context context, boolean selected) {
        int red = context.getResources().getColor(R.color.sunrise_red);
        int white = context.getResources().getColor(R.color.white);
        mCirclePaint.setColor(selected ? white : red);
        mStrokePaint.setColor(selected ? red : white);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(ResourceUtils.dpToPx(context, 2));
        mTextPaint.setColor(selected ? red : white);
        mTextPaint.setTextSize(ResourceUtils.dpToPx(context, 14));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(Typefaces.get(context, Typefaces.FONT_TEXT));
        mMinSize = ResourceUtils.dpToPx(context, 36);
        mPadding = ResourceUtils.dpToPx(context, 10);
    }

    /**
     * The text must be non-null, because its length is read to measure its bounds.
     */
    public Bitmap makeIcon(String text) {
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        // The side is the larger of the minimum size and the label's larger side plus padding on
        // both sides. If 36 dp is 90 px and 10 dp is 25 px, a label 60 px wide gives max(90, 60 +
        // 50) = 110.
        int size = (int) Math.max(mMinSize, Math.max(bounds.width(), bounds.height()) + 2 * mPadding);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The radius is shrunk by the full stroke width so that the stroke, which is centred on
        // the outline, stays inside the bitmap.
        float radius = size / 2f - mStrokePaint.getStrokeWidth();
        canvas.drawCircle(size / 2f, size / 2f, radius, mCirclePaint);
        canvas.drawCircle(size / 2f, size / 2f, radius, mStrokePaint);
        // Center alignment handles the horizontal placement; the baseline is lowered by half the
        // text height to centre the glyphs vertically.
        canvas.drawText(text, size / 2f, size / 2f + bounds.height() / 2f, mTextPaint);
        return bitmap;
    }
}
