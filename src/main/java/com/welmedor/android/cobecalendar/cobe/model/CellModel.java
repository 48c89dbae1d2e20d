/*
 * Represents one calendar day's cell: its date, an obligations flag, an id, and optional
 * availability and trip listing data. The offer type and each listing's position within its range
 * are not stored. They are worked out on every call from whatever data is attached, so the setters
 * change what those getters report at once. Selection flags and the trip group type are plain
 * state that callers set and read.
 */
package com.welmedor.android.cobecalendar.cobe.model;

import android.text.TextUtils;

import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CellModel extends BaseModel {
    /**
     * The position getters compare this parser's results to the cell date by exact millisecond
     * value. The cell date must therefore be midnight, in the default time zone, of the same day
     * for FIRST or LAST to match.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private final boolean hasObligations;
    private final Date date;
    /**
     * Unlike the date and obligations flag, this is not final, because setId can replace it.
     */
    private long id;

    //this is a state
    private CellGroupPositionType mTripGroupType = CellGroupPositionType.NONE;
    private CellGroupPositionType mListingPositionType = CellGroupPositionType.NONE;
    private CellGroupPositionType mTripPositionType = CellGroupPositionType.NONE;

    private boolean tripCurrentlySelected = false;
    private boolean listingCurrentlySelected = false;
    /**
     * Either listing may be null, and a null one counts as absent in getCellOfferType and gives
     * NONE from its position getter.
     */
    private ListingData mAvailabilityListingData;
    private ListingData mTripListingData;

    public CellModel(long id, Date date, boolean hasObligations) {
        this.id = id;
        this.date = date;
        this.hasObligations = hasObligations;
    }

    public boolean isListingCurrentlySelected() {
        return listingCurrentlySelected;
    }

    public void setListingCurrentlySelected(boolean listingCurrentlySelected) {
        this.listingCurrentlySelected = listingCurrentlySelected;
    }

    public boolean isTripCurrentlySelected() {
        return tripCurrentlySelected;
    }

    public void setTripCurrentlySelected(boolean tripCurrentlySelected) {
        this.tripCurrentlySelected = tripCurrentlySelected;
    }

    /**
     * With both listings this gives AVAILABLE_AND_TRIP, with only a trip TRIP, with only
     * availability LISTING, and with neither NONE.
     */
    public CellOfferType getCellOfferType() {
        return mTripListingData != null && mAvailabilityListingData != null ? CellOfferType.AVAILABLE_AND_TRIP :
                mTripListingData != null ? CellOfferType.TRIP :
                        mAvailabilityListingData != null ? CellOfferType.LISTING : CellOfferType.NONE;
    }

    /**
     * Derives the cell's place in the availability range. A range whose start and end are the same
     * day is SINGLE whatever the cell date, because that test runs first.
     */
    public CellGroupPositionType getListingPosition() {
        if(mAvailabilityListingData == null) {
            return CellGroupPositionType.NONE;
        } else {
            try {
                String dateFrom = mAvailabilityListingData.getDate_from();
                String dateTo = mAvailabilityListingData.getDate_to();
                // An empty end date makes the range one day long, so the result is SINGLE.
                if(TextUtils.isEmpty(dateTo)) {
                    dateTo = dateFrom;
                }

                Date startDate = formatter.parse(dateFrom);
                Date endDate = formatter.parse(dateTo);
                if(startDate.getTime() == endDate.getTime()) {
                    return CellGroupPositionType.SINGLE;
                } else if(date.getTime() == startDate.getTime()) {
                    return CellGroupPositionType.FIRST;
                } else if(date.getTime() == endDate.getTime()) {
                    return CellGroupPositionType.LAST;
                } else {
                    return CellGroupPositionType.MIDDLE;
                }

            } catch (Exception ex) {
                return CellGroupPositionType.NONE;
            }

        }
    }

    /**
     * Same derivation as getListingPosition, applied to the trip listing data.
     */
    public CellGroupPositionType getTripPosition() {
        if(mTripListingData == null) {
            return CellGroupPositionType.NONE;
        } else {
            try {
                String dateFrom = mTripListingData.getDate_from();
                String dateTo = mTripListingData.getDate_to();
                if(TextUtils.isEmpty(dateTo)) {
                    dateTo = dateFrom;
                }

                Date startDate = formatter.parse(dateFrom);
                Date endDate = formatter.parse(dateTo);
                if(startDate.getTime() == endDate.getTime()) {
                    return CellGroupPositionType.SINGLE;
                } else if(date.getTime() == startDate.getTime()) {
                    return CellGroupPositionType.FIRST;
                } else if(date.getTime() == endDate.getTime()) {
                    return CellGroupPositionType.LAST;
                } else {
                    return CellGroupPositionType.MIDDLE;
                }

            } catch (Exception ex) {
                return CellGroupPositionType.NONE;
            }
        }

    }

    public ListingData getAvailabilityListingData() {
        return mAvailabilityListingData;
    }

    public void setAvailabilityListingData(ListingData listingData) {
        this.mAvailabilityListingData = listingData;
    }

    public ListingData getTripListingData() {
        return mTripListingData;
    }

    public void setTripListingData(ListingData listingData) {
        this.mTripListingData = listingData;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public boolean hasObligations() {
        return hasObligations;
    }

    /**
     * True when either the trip or the listing selection flag is set.
     */
    public boolean isCurrentlySelected() {
        return tripCurrentlySelected || listingCurrentlySelected;
    }

    public CellGroupPositionType getTripGroupType() {
        return mTripGroupType;
    }

    public void setTripGroupType(CellGroupPositionType cellGroupType) {
        this.mTripGroupType = cellGroupType;
    }
}
