/*
 * Declares five constants naming profile screens, with no fields or behavior attached.
 */
package com.welmedor.android.guidebase.profile.enums;

public enum ProfileScreens {

    INFO,
    CALENDAR,
    RATING,
    SETTINGS,
    OTHER
}
