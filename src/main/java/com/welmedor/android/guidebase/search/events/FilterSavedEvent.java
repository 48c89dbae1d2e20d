package com.welmedor.android.guidebase.search.events;

/**
 * Posted when the search filter is saved and closed.
 */
public class FilterSavedEvent {
}
