/*
 * Immutable carrier for a start date, an end date and a verified-guides flag. The dates are stored
 * by reference, and Date is mutable, so later changes by the sender show through. The flag has no
 * getter and appears only in toString.
 */
package com.welmedor.android.guidebase.search.events;

import java.util.Date;

/**
 * Posted when the date filter of the search is confirmed.
 */
public class FilterDateEvent {

    private final Date mStartDate;
    private final Date mEndDate;
    private final boolean mShowVerifiedGuides;

    public FilterDateEvent(Date startDate, Date endDate, boolean showVerifiedGuides) {
        mStartDate = startDate;
        mEndDate = endDate;
        mShowVerifiedGuides = showVerifiedGuides;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    @Override
    public String toString() {
        return "FilterDateEvent{" + mStartDate + " - " + mEndDate + ", verified=" + mShowVerifiedGuides + '}';
    }
}
