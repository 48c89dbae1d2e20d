/*
 * Maps sport activities between 1-based ids, lowercase server names, localized display names and
 * placeholder resources. Every array is indexed by id - 1. Names are matched ignoring case. An
 * unknown name gets id 0, so it is shown capitalized as given and gets the default placeholder.
 */
package com.welmedor.android.guidebase.common.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;

import java.util.List;

// Activities by id (1-based): server name, display name in R.array.common_sport_activities, placeholder image
public class SportActivitiesUtils {

    private static final String[] sNames = {"hiking", "skiing", "climbing", "mountain biking", "snowboarding",
            "paragliding", "kayaking", "surfing"};
    private static final int[] sPlaceholders = {R.color.common_activity_hiking, R.color.common_activity_skiing,
            R.color.common_activity_climbing, R.color.common_activity_biking, R.color.common_activity_snowboarding,
            R.color.common_activity_paragliding, R.color.common_activity_kayaking, R.color.common_activity_surfing};

    public static String getActivityById(Context context, int id) {
        // R.array.common_sport_activities is indexed the same way as sNames, so id 3 picks the
        // third display name; any id outside 1 to 8 gives an empty string.
        return id > 0 && id <= sNames.length ? context.getResources().getStringArray(R.array.common_sport_activities)[id - 1] : "";
    }

    public static String getFormattedActivityByName(Context context, String name) {
        int id = getIdByName(name);
        if (id > 0) {
            return getActivityById(context, id);
        }
        // An unknown name is shown with its first letter capitalized: "yoga" becomes "Yoga".
        return name == null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    @DrawableRes
    public static int getDrawableFromSportActivities(List<SportActivity> activities) {
        // Only the first activity in the list decides the placeholder; an empty or null list gets
        // the default.
        return getPlaceholder(activities == null || activities.isEmpty() ? 0 : activities.get(0).getId());
    }

    @DrawableRes
    public static int getDrawableFromSportActivitiesList(List<String> activities) {
        return getPlaceholder(activities == null || activities.isEmpty() ? 0 : getIdByName(activities.get(0)));
    }

    private static int getIdByName(String name) {
        for (int i = 0; i < sNames.length; i++) {
            if (sNames[i].equalsIgnoreCase(name)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static int getPlaceholder(int id) {
        return id > 0 && id <= sPlaceholders.length ? sPlaceholders[id - 1] : R.color.common_activity_default;
    }
}
