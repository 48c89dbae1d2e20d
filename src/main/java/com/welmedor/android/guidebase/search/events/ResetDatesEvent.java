/*
 * Event object with one flag, fixed at construction, telling the receiver whether to run its
 * nothing-selected handling after the dates are cleared; the no-argument form sets it true.
 */
package com.welmedor.android.guidebase.search.events;

/**
 * Asks the filter calendar to clear its selected dates.
 */
public class ResetDatesEvent {

    private final boolean mShouldCallOnNothingSelected;

    public ResetDatesEvent() {
        this(true);
    }

    public ResetDatesEvent(boolean shouldCallOnNothingSelected) {
        mShouldCallOnNothingSelected = shouldCallOnNothingSelected;
    }

    public boolean shouldCallOnNothingSelected() {
        return mShouldCallOnNothingSelected;
    }
}
