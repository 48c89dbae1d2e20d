/*
 * Draws one day of a calendar grid: the day number on top of colored horizontal bands. bind stores
 * the model and flags, sets text color, weight and strike-through, then invalidates; onDraw paints
 * a listing band, a trip band and an optional highlight band through drawBand, which insets a
 * band's ends so consecutive cells read as one bar.
 */
package com.welmedor.android.cobecalendar.square;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import com.welmedor.android.cobecalendar.cobe.model.CellGroupPositionType;
import com.welmedor.android.cobecalendar.cobe.model.CellModel;
import com.welmedor.android.cobecalendar.cobe.model.CellOfferType;
import com.welmedor.android.guidebase.R;

import java.util.Date;

/** One day of a month grid: draws the listing, trip and picked-range bands behind the day number. */
public class CalendarCellView extends TextView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mListingColor;
    private final int mTripColor;
    private final int mNoneColor;
    private Date mDate;
    private CellModel mCellModel;
    private CellGroupPositionType mHighlightPosition = CellGroupPositionType.NONE;
    private CellOfferType mHighlightType = CellOfferType.NONE;
    private boolean mSelectable;
    private boolean mBusy;
    private boolean mShowSelection;

    public CalendarCellView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mListingColor = getResources().getColor(R.color.cobe_calendar_listing);
        mTripColor = getResources().getColor(R.color.sunrise_red);
        mNoneColor = getResources().getColor(R.color.silverChalice);
    }

    /**
     * Every field is overwritten on each call, so nothing carries over from a previously bound
     * day; invalidate repaints the bands, which depend on these fields rather than on the text.
     */
    void bind(Date date, CellModel cellModel, boolean selectable, boolean busy, CellOfferType highlightType,
              CellGroupPositionType highlightPosition, boolean showSelection) {
        mDate = date;
        mCellModel = cellModel;
        mSelectable = selectable;
        mBusy = busy;
        mHighlightType = highlightType;
        mHighlightPosition = highlightPosition;
        mShowSelection = showSelection;
        setTextColor(selectable && !busy ? Color.BLACK : getResources().getColor(R.color.silver));
        setTypeface(null, showSelection && cellModel != null && cellModel.isCurrentlySelected() ? Typeface.BOLD : Typeface.NORMAL);
        // OR sets and AND-NOT clears just the strike-through bit, leaving the other paint flags as
        // they were.
        setPaintFlags(busy ? getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        invalidate();
    }

    public Date getDate() {
        return mDate;
    }

    public boolean isSelectable() {
        // A busy day reports false even when it was bound as selectable.
        return mSelectable && !mBusy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        if (mCellModel != null) {
            CellOfferType type = mCellModel.getCellOfferType();
            boolean both = type == CellOfferType.AVAILABLE_AND_TRIP;
            // With h = 100 a listing alone spans 20 to 80; with both offers the listing takes 20
            // to 50 and the trip 50 to 80.
            if (type == CellOfferType.LISTING || both) {
                drawBand(canvas, mCellModel.getListingPosition(), mListingColor, h * 0.2f, both ? h * 0.5f : h * 0.8f,
                        mCellModel.isListingCurrentlySelected());
            }
            if (type == CellOfferType.TRIP || both) {
                drawBand(canvas, mCellModel.getTripPosition(), mTripColor, both ? h * 0.5f : h * 0.2f, h * 0.8f,
                        mCellModel.isTripCurrentlySelected());
            }
        }
        if (mHighlightPosition != CellGroupPositionType.NONE) {
            int color = mHighlightType == CellOfferType.TRIP ? mTripColor
                    : mHighlightType == CellOfferType.LISTING ? mListingColor : mNoneColor;
            // Drawn after the model bands and taller (15 to 85 for h = 100), so it covers them.
            drawBand(canvas, mHighlightPosition, color, h * 0.15f, h * 0.85f, true);
        }
        // Called last so the number sits above the bands.
        super.onDraw(canvas);
    }

    private void drawBand(Canvas canvas, CellGroupPositionType position, int color, float top, float bottom, boolean strong) {
        float w = getWidth();
        boolean opensHere = position == CellGroupPositionType.FIRST || position == CellGroupPositionType.SINGLE;
        boolean closesHere = position == CellGroupPositionType.LAST || position == CellGroupPositionType.SINGLE;
        mPaint.setColor(color);
        // Set after setColor, which also replaces the alpha; a band is opaque only when strong and
        // mShowSelection are both true, otherwise 150.
        mPaint.setAlpha(strong && mShowSelection ? 255 : 150);
        // For w = 100: FIRST spans 10 to 100, LAST 0 to 90, SINGLE 10 to 90 and any other position
        // 0 to 100, so cells of one run meet edge to edge.
        canvas.drawRect(opensHere ? w * 0.1f : 0, top, closesHere ? w * 0.9f : w, bottom, mPaint);
    }
}
