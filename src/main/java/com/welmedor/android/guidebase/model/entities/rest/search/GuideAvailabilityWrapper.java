/*
 * Carries a list of GuideAvailability entries under data. The getter returns the stored list
 * itself, or null until a list is set.
 */
package com.welmedor.android.guidebase.model.entities.rest.search;

import java.util.List;

public class GuideAvailabilityWrapper {
    private List<GuideAvailability> data;

    public List<GuideAvailability> getData() {
        return data;
    }

    public void setData(List<GuideAvailability> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GuideAvailabilityWrapper{" +
                "data=" + data +
                '}';
    }
}
