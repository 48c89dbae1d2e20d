/*
 * Which kinds of listing data a calendar cell carries, as reported by CellModel.
 */
package com.welmedor.android.cobecalendar.cobe.model;

public enum CellOfferType {
    NONE,
    LISTING,
    TRIP,
    AVAILABLE_AND_TRIP

}
