package com.welmedor.android.guidebase.search.events;

/**
 * Posted when the search list is pulled down to open the date filter.
 */
public class FilterPullEvent {
}
