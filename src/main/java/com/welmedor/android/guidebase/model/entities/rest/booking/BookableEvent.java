/*
 * Mutable holder for one bookable event, filled either by the full constructor or through setters
 * and read back through matching getters. Unlike the other rest models in this package it does not
 * extend BaseModel. No method checks, converts or derives any value, so what goes in is exactly
 * what comes out.
 */
package com.welmedor.android.guidebase.model.entities.rest.booking;

import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.model.entities.rest.listings.ImageData;

import java.util.List;

public class BookableEvent {

    /**
     * Any int is kept; nothing limits its range.
     */
    private int mType;
    /**
     * Holds ImageData objects rather than path strings.
     */
    private List<ImageData> mImagesFilePaths;
    private String mTitle;
    /**
     * Start and end dates stay plain strings; nothing parses them or checks that the end follows
     * the start.
     */
    private String mStartDate;
    private String mEndDate;
    private String mLocation;
    private List<SportActivity> mActivities;
    private String mDescription;
    private String mCurrency;
    /**
     * Radius, daily rate and trip price are floats with no unit or sign check, and none is
     * computed from another; the trip price, for example, is not derived from the daily rate and
     * the date range.
     */
    private float mRadius;
    private float mDailyRate;
    private float mTripPrice;
    /**
     * Places is kept as a string, not a number.
     */
    private String mPlaces;

    /**
     * Leaves every reference null and every number zero until the setters run.
     */
    public BookableEvent() {}

    public BookableEvent(int type, List<ImageData> images, String title, String startDate, String endDate, String location,
                         List<SportActivity> activities, String description, String currency, float radius,
                         float dailyRate, float tripPrice, String places) {

        // Arguments are stored in the order given; both lists are kept by reference, so later
        // changes by the caller show through the getters.
        this.mType = type;
        this.mImagesFilePaths = images;
        this.mTitle = title;
        this.mStartDate = startDate;
        this.mEndDate = endDate;
        this.mLocation = location;
        this.mActivities = activities;
        this.mDescription = description;
        this.mCurrency = currency;
        this.mRadius = radius;
        this.mDailyRate = dailyRate;
        this.mTripPrice = tripPrice;
        this.mPlaces = places;

    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public List<ImageData> getImagesFilePaths() {
        return mImagesFilePaths;
    }

    public void setImagesFilePaths(List<ImageData> imagesFilePaths) {
        mImagesFilePaths = imagesFilePaths;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public List<SportActivity> getActivities() {
        return mActivities;
    }

    public void setActivities(List<SportActivity> activities) {
        mActivities = activities;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public float getDailyRate() {
        return mDailyRate;
    }

    public void setDailyRate(float dailyRate) {
        mDailyRate = dailyRate;
    }

    public float getTripPrice() {
        return mTripPrice;
    }

    public void setTripPrice(float tripPrice) {
        mTripPrice = tripPrice;
    }

    public String getPlaces() {
        return mPlaces;
    }

    public void setPlaces(String places) {
        mPlaces = places;
    }

    @Override
    public String toString() {
        // Prints all thirteen fields; lists use their own toString and a null prints as "null".
        return "BookableEvent{" +
                "mType=" + mType +
                ", mImagesFilePaths=" + mImagesFilePaths +
                ", mTitle='" + mTitle + '\'' +
                ", mStartDate='" + mStartDate + '\'' +
                ", mEndDate='" + mEndDate + '\'' +
                ", mLocation='" + mLocation + '\'' +
                ", mActivities=" + mActivities +
                ", mDescription='" + mDescription + '\'' +
                ", mCurrency='" + mCurrency + '\'' +
                ", mRadius=" + mRadius +
                ", mDailyRate=" + mDailyRate +
                ", mTripPrice=" + mTripPrice +
                ", mPlaces=" + mPlaces +
                '}';
    }
}
