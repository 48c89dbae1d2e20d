/*
 * Where a cell's day falls within a trip or availability listing's date range.
 */
package com.welmedor.android.cobecalendar.cobe.model;

public enum CellGroupPositionType {
    FIRST,
    MIDDLE,
    LAST,
    NONE,
    SINGLE
}
