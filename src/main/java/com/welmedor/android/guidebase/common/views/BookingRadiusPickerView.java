/*
 * Compound view that pairs a location text field with a radius control: a button labelled "+Nkm"
 * toggles a seek bar that picks a radius between 20 and 200 km. The seek bar works in offsets from
 * mStart, so progress 0..180 maps to radii 20..200, while mRadius holds kilometres. Taps on the
 * location row go to the listener, and the text field is reached through setText, getText and
 * addTextChangedListener.
 */
package com.welmedor.android.guidebase.common.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.welmedor.android.guidebase.R;

public class BookingRadiusPickerView extends LinearLayout {

    private TypefaceTextView mTextView;
    private IBookingRadiusPickerListener mListener;
    private SeekBar mSeekbar;
    private final int mStart = 20;
    private final int mEnd = 200;
    /**
     * Kilometres, not seek bar progress; starts at mStart to match the initial +20km label and
     * zero progress.
     */
    private int mRadius = 20;

    public BookingRadiusPickerView(Context context) {
        super(context);
        init(context);
    }

    public BookingRadiusPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookingRadiusPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setBookingRadiusPickerListener(IBookingRadiusPickerListener listener) {
        mListener = listener;
    }

    private void init(Context context) {
        inflate(context, R.layout.view_booking_radius_picker, this);

        setOrientation(LinearLayout.VERTICAL);

        // Animates the seek bar container appearing and disappearing when the button toggles it.
        setLayoutTransition(new LayoutTransition());

        TypefaceTextView mMaxValueTextView = (TypefaceTextView) findViewById(R.id.max_value_seekbar);
        final View mSeekBarContainer = findViewById(R.id.seekbar_container);
        final TypefaceButton mRadiusButton = (TypefaceButton) findViewById(R.id.radius_button);

        mRadiusButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (mSeekBarContainer.getVisibility() == View.GONE) {
                    mSeekBarContainer.setVisibility(View.VISIBLE);
                }
                else {
                    mSeekBarContainer.setVisibility(View.GONE);
                }
            }
        });

        mMaxValueTextView.setText(String.format("%dkm", mEnd));

        mSeekbar = (SeekBar) findViewById(R.id.seekbar);
        // The maximum is the range width, 200 - 20 = 180, because progress counts from 0.
        mSeekbar.setMax(mEnd - mStart);

        mRadiusButton.setText(String.format("+%dkm", mStart));

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 30 gives 30 + 20 = 50 and the label +50km; fromUser is not
                // checked, so programmatic changes from setRadius update the label too.
                mRadius = progress + mStart;
                mRadiusButton.setText(String.format("+%dkm", mRadius));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        LinearLayout mLocationTextContainer = (LinearLayout) findViewById(R.id.location_container);

        mLocationTextContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onLocationPressed();
                }
            }
        });

        // Looked up last; setText, getText and addTextChangedListener all work on this field.
        mTextView = (TypefaceTextView) findViewById(R.id.booking_date_picker_start_date_edit_text);
    }

    public void addTextChangedListener(@NonNull TextWatcher textWatcher) {
        mTextView.addTextChangedListener(textWatcher);
    }

    public void setText(String locationText) {
        mTextView.setText(locationText);
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    /**
     * Takes kilometres: setRadius(80) sets progress 60. SeekBar clamps progress to 0..180, and
     * when the progress actually changes the listener recomputes mRadius and the label from it.
     */
    public void setRadius(int radius) {
        mRadius = radius;
        mSeekbar.setProgress(mRadius - mStart);
    }

    public int getRadius() {
        return mRadius;
    }

    public interface IBookingRadiusPickerListener {
        void onLocationPressed();
    }
}
