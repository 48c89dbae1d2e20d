/*
 * Identifies which of four search-screen fragments a change event refers to.
 */
package com.welmedor.android.guidebase.search.events;

public enum FragmentType {
    GUIDES_LIST, FILTER, ACTIVITIES_LIST, MAP
}
