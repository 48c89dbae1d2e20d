/*
 * The listener given to addOnRatingChangeListener is only stored. It is reached solely through the
 * bar listener that addListeners installs. removeListeners drops that bar listener and makes the
 * bar read-only again, but keeps the stored listener for a later addListeners.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

// Five whole stars; read-only until addListeners() lets the user rate
public class GuidebaseRatingBar extends RatingBar {

    public interface OnRatingChangeListener {
        void onRatingChanged(int rating);
    }

    /**
     * Only one listener is held; adding another replaces it.
     */
    private OnRatingChangeListener mListener;

    public GuidebaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuidebaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setNumStars(5);
        setStepSize(1f);
        setIsIndicator(true);
    }

    public void addOnRatingChangeListener(OnRatingChangeListener listener) {
        mListener = listener;
    }

    public void addListeners() {
        setIsIndicator(false);
        setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser filters out programmatic setRating calls. With a step size of 1 the int
                // cast is exact, so 3.0 becomes 3.
                if (fromUser && mListener != null) {
                    mListener.onRatingChanged((int) rating);
                }
            }
        });
    }

    public void removeListeners() {
        setIsIndicator(true);
        setOnRatingBarChangeListener(null);
    }
}
