/*
 * Serializable carrier for a list of sport activities plus a selected flag. The constructor copies
 * the given list into its own ArrayList, turning null into an empty list. getWhatActivities
 * returns that internal list, and the flag is only reported through toString.
 */
package com.welmedor.android.guidebase.search.events;

import com.welmedor.android.guidebase.model.entities.rest.SportActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activities picked on the "what" screen (or a guide's own activities), passed as an Intent extra.
 */
public class ActivitiesSelectedEvent implements Serializable {

    /**
     * A concrete ArrayList is used so the field itself is serializable. It is final but still
     * mutable through the getter.
     */
    private final ArrayList<SportActivity> mWhatActivities = new ArrayList<>();
    private final boolean mSelected;

    public ActivitiesSelectedEvent(List<SportActivity> activities, boolean selected) {
        if (activities != null) {
            mWhatActivities.addAll(activities);
        }
        mSelected = selected;
    }

    public List<SportActivity> getWhatActivities() {
        return mWhatActivities;
    }

    @Override
    public String toString() {
        return "ActivitiesSelectedEvent{selected=" + mSelected + ", activities=" + mWhatActivities + '}';
    }
}
