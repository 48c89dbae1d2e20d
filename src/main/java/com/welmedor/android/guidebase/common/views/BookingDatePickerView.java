/*
 * Compound view that shows a start and an end date side by side, each as text plus a calendar
 * icon, and hands taps on either half to a listener so the host can run its own picker. The host
 * then pushes the chosen dates back through setStartDate and setEndDate, which update the stored
 * Date, the formatted text and the icon together, while clearDates resets all three. Attributes
 * from the BorderIconEditText styleable set the text and icon colors and choose a dark or silver
 * border with a divider between the halves. The getters return the stored dates either as Date
 * objects or as strings from DateTimeUtils.formatDateYYYYMMDD.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.utils.DateTimeUtils;

import java.util.Date;

public class BookingDatePickerView extends LinearLayout implements View.OnClickListener {

    private TypefaceTextView mStartDateEditText;
    private TypefaceTextView mEndDateEditText;

    private Date mStartDate;
    private Date mEndDate;

    private CalendarIconTextView mStartDateIcon;
    private CalendarIconTextView mEndDateIcon;

    /**
     * Null until set; taps on either half do nothing while it is unset.
     */
    private IBookingDatePickerListener mListener;

    public void setBookingDatePickerListener(IBookingDatePickerListener listener) {
        mListener = listener;
    }

    public BookingDatePickerView(Context context) {
        super(context);
        init(context, null);
    }

    public BookingDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BookingDatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * All three constructors route here; the code-only constructor passes null attrs and so gets
     * no border, dividers or colors from this method.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_booking_date_picker, this);

        setOrientation(HORIZONTAL);

        mStartDateEditText = (TypefaceTextView) findViewById(R.id.booking_date_picker_start_date_edit_text);
        mEndDateEditText = (TypefaceTextView) findViewById(R.id.booking_date_picker_end_date_edit_text);

        mStartDateIcon = (CalendarIconTextView) findViewById(R.id.content_border_listing_icon);
        mEndDateIcon = (CalendarIconTextView) findViewById(R.id.content_border_listing_icon2);
        // Both icons start with no date until a date is pushed in.
        mStartDateIcon.setDate(null);
        mEndDateIcon.setDate(null);

        LinearLayout startDateLayout = (LinearLayout) findViewById(R.id.booking_date_picker_start_date);
        LinearLayout endDateLayout = (LinearLayout) findViewById(R.id.booking_date_picker_end_date);

        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);

        if (attrs != null) {
            // Reuses the BorderIconEditText attribute set, but only showBorder, borderType and the
            // three color attributes are read here.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BorderIconEditText, 0, 0);
            try {
                boolean mShowBorder = typedArray.getBoolean(R.styleable.BorderIconEditText_a8_showBorder, true);
                int mBorderType = typedArray.getInt(R.styleable.BorderIconEditText_a9_borderType, -1);

                // A color of 0 means unset, so an explicit fully transparent color is also skipped
                // and the layout's own color stays.
                int mIconColor = typedArray.getColor(R.styleable.BorderIconEditText_a2_iconColor, 0);
                int mTextHintColor = typedArray.getColor(R.styleable.BorderIconEditText_a7_textHintColor, 0);
                int mTextColor = typedArray.getColor(R.styleable.BorderIconEditText_a5_textColor, 0);

                if (mIconColor != 0) {
                    mStartDateIcon.setTextColor(mIconColor);
                    mEndDateIcon.setTextColor(mIconColor);
                }

                if (mTextHintColor != 0) {
                    mStartDateEditText.setHintTextColor(mTextHintColor);
                    mEndDateEditText.setHintTextColor(mTextHintColor);
                }

                if (mTextColor != 0) {
                    mStartDateEditText.setTextColor(mTextColor);
                    mEndDateEditText.setTextColor(mTextColor);
                }

                // showBorder defaults to true, and any borderType other than 2, including the -1
                // default, takes the silver branch.
                if (mShowBorder) {
                    // Border type 2 is the dark border
                    if (mBorderType == 2) {
                        setBackgroundResource(R.drawable.dark_border);
                        setDividerDrawable(getResources().getDrawable(R.drawable.dark_divider));
                    }
                    else {
                        setBackgroundResource(R.drawable.silver_border);
                        setDividerDrawable(getResources().getDrawable(R.drawable.silver_divider));
                    }

                    // Zero padding makes the divider span the full height; SHOW_DIVIDER_MIDDLE
                    // draws it only between the two halves, not at the ends.
                    setDividerPadding(0);
                    setShowDividers(SHOW_DIVIDER_MIDDLE);
                }
            }
            finally {
                // Sits in finally so the TypedArray is recycled even if one of the reads throws.
                typedArray.recycle();
            }
        }
    }

    /**
     * Turning the border on always picks the silver style, whatever borderType the XML gave, and
     * leaves showDividers as it was.
     */
    public void setShowBorder(boolean showBorder) {
        if (showBorder) {
            setBackgroundResource(R.drawable.silver_border);
            setDividerDrawable(getResources().getDrawable(R.drawable.silver_divider));
        }
        else {
            setBackground(null);
            setDividerDrawable(null);
        }
    }

    /**
     * A null date is ignored rather than clearing the field; clearDates is the way to reset.
     */
    public void setStartDate(Date date) {
        if (date != null) {
            mStartDate = date;
            mStartDateEditText.setText(DateTimeUtils.formatDate(mStartDate));
            mStartDateIcon.setDate(mStartDate);
        }
    }

    public void setEndDate(Date date) {
        if (date != null) {
            mEndDate = date;
            mEndDateEditText.setText(DateTimeUtils.formatDate(mEndDate));
            mEndDateIcon.setDate(mEndDate);
        }
    }

    public Date getFirstDate() {
        return mStartDate;
    }

    /**
     * Passes mStartDate as stored, so before any date is set DateTimeUtils receives null.
     */
    public String getFirstDateString() {
        return DateTimeUtils.formatDateYYYYMMDD(mStartDate);
    }

    public String getEndDateString() {
        return DateTimeUtils.formatDateYYYYMMDD(mEndDate);
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public void clearDates() {
        mStartDate = null;
        mEndDate = null;

        mStartDateEditText.setText("");
        mEndDateEditText.setText("");

        mStartDateIcon.setDate(null);
        mEndDateIcon.setDate(null);
    }

    /**
     * Dispatches by the clicked container's id: the start half calls onFirstDatePressed and the
     * end half onLastDatePressed.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.booking_date_picker_start_date:
                if (mListener != null) {
                    mListener.onFirstDatePressed();
                }
                break;
            case R.id.booking_date_picker_end_date:
                if (mListener != null) {
                    mListener.onLastDatePressed();
                }
                break;
            default:
                break;
        }
    }

    public interface IBookingDatePickerListener {
        void onFirstDatePressed();

        void onLastDatePressed();
    }
}
