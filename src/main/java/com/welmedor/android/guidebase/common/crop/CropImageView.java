/*
 * Draws a bitmap scaled to fit and centred in the view, shades everything outside a crop frame,
 * and lets a drag move the frame within the image. layoutRects works out the image rectangle and
 * the largest centred frame of the set aspect ratio. It runs both when the image is set and when
 * the size changes, since either may come first. Touch moves shift the frame, clamped to the
 * image, and getCroppedBitmap maps the frame back to bitmap pixels through the same fit scale.
 */
package com.welmedor.android.guidebase.common.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// Shows a bitmap fitted to the view with a crop frame of a fixed aspect ratio that the user drags;
// the frame is as large as the image allows
public class CropImageView extends View {

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadePaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mImageRect = new RectF();
    private final RectF mCropRect = new RectF();
    private final Path mShadePath = new Path();
    private Bitmap mBitmap;
    private float mAspectRatio = 1f;
    private boolean mOval;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadePaint.setColor(0x99000000);
        mFramePaint.setColor(0xFFFFFFFF);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setImage(Bitmap bitmap, float aspectRatio, boolean oval) {
        mBitmap = bitmap;
        mAspectRatio = aspectRatio;
        mOval = oval;
        layoutRects(getWidth(), getHeight());
        invalidate();
    }

    // The part of the bitmap inside the frame, in bitmap pixels
    public Bitmap getCroppedBitmap() {
        // View-to-bitmap factor, the inverse of the fit scale; a 2000 px wide bitmap shown 1000 px
        // wide gives 2.
        float scale = mBitmap.getWidth() / mImageRect.width();
        int left = Math.max(0, Math.round((mCropRect.left - mImageRect.left) * scale));
        int top = Math.max(0, Math.round((mCropRect.top - mImageRect.top) * scale));
        // Clamping to the bitmap's remaining width and height keeps rounding from pushing the
        // region past the edge, which Bitmap.createBitmap rejects with an exception.
        int width = Math.min(mBitmap.getWidth() - left, Math.round(mCropRect.width() * scale));
        int height = Math.min(mBitmap.getHeight() - top, Math.round(mCropRect.height() * scale));
        return Bitmap.createBitmap(mBitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutRects(w, h);
    }

    private void layoutRects(int width, int height) {
        // Returns early until there is both a bitmap and a measured size; a setImage call made
        // before layout is completed by the later onSizeChanged.
        if (mBitmap == null || width == 0 || height == 0) {
            return;
        }
        float scale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
        float imageWidth = mBitmap.getWidth() * scale;
        float imageHeight = mBitmap.getHeight() * scale;
        mImageRect.set((width - imageWidth) / 2, (height - imageHeight) / 2, (width + imageWidth) / 2, (height + imageHeight) / 2);
        // Largest frame of the ratio that fits: for a 1000x600 image and ratio 4/3, 600*4/3 = 800,
        // so the frame is 800x600.
        float cropWidth = Math.min(imageWidth, imageHeight * mAspectRatio);
        float cropHeight = cropWidth / mAspectRatio;
        mCropRect.set(mImageRect.centerX() - cropWidth / 2, mImageRect.centerY() - cropHeight / 2,
                mImageRect.centerX() + cropWidth / 2, mImageRect.centerY() + cropHeight / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                // Returning true on down claims the gesture, so the following move events come to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped so the frame stays inside the image: dx is at least the room to the left
                // edge (zero or negative) and at most the room to the right edge.
                float dx = Math.max(mImageRect.left - mCropRect.left, Math.min(mImageRect.right - mCropRect.right, event.getX() - mLastX));
                float dy = Math.max(mImageRect.top - mCropRect.top, Math.min(mImageRect.bottom - mCropRect.bottom, event.getY() - mLastY));
                mCropRect.offset(dx, dy);
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
        mShadePath.reset();
        // With even-odd fill, adding the image rectangle and then the frame leaves a hole where
        // the frame is, so only the area outside the frame is shaded.
        mShadePath.setFillType(Path.FillType.EVEN_ODD);
        mShadePath.addRect(mImageRect, Path.Direction.CW);
        if (mOval) {
            mShadePath.addOval(mCropRect, Path.Direction.CW);
            canvas.drawPath(mShadePath, mShadePaint);
            canvas.drawOval(mCropRect, mFramePaint);
        } else {
            mShadePath.addRect(mCropRect, Path.Direction.CW);
            canvas.drawPath(mShadePath, mShadePaint);
            canvas.drawRect(mCropRect, mFramePaint);
        }
    }
}
