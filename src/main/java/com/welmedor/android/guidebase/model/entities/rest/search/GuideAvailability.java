/*
 * One search result: an offer with an id, name, location, activity names, a date range, price,
 * currency, distance, a short guide profile and listing images. Only id can be set afterwards.
 * getFirstImage is the one derived value; it builds a single image string from the images record.
 */
package com.welmedor.android.guidebase.model.entities.rest.search;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingImages;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingLocation;
import java.util.List;

public class GuideAvailability extends BaseModel {

    private int id;
    private String name;
    private ListingLocation location;
    /**
     * Activities are plain strings here, unlike the SportActivity lists in ChatHistory and
     * GuideOfferToExplorer.
     */
    private List<String> activities;
    private String date_from;
    private String date_to;
    private float price;
    private CurrencyInfo currency;
    private float distance;
    private GuideShortInfo guide;
    private ListingImages images;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public ListingLocation getLocation() {
        return location;
    }

    public List<String> getActivities() {
        return activities;
    }

    public String getDate_from() {
        return date_from;
    }

    public String getDate_to() {
        return date_to;
    }

    public float getPrice() {
        return price;
    }

    public CurrencyInfo getCurrency() {
        return currency;
    }

    public float getDistance() {
        return distance;
    }

    public GuideShortInfo getGuide() {
        return guide;
    }

    public String getFirstImage() {
        // Returns the literal "empty" when images is null or ListingImages.isEmpty is true.
        // Otherwise it joins path and the first record's name, so path "p/" and name "a.jpg" give
        // "p/a.jpg". A null path becomes the text null in front.
        return images == null || images.isEmpty() ? "empty" : images.getPath() + images.getData().get(0).getName();
    }

    @Override
    public String toString() {
        return "GuideAvailability{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", location=" + location +
                ", activities=" + activities +
                ", date_from='" + date_from + '\'' +
                ", date_to='" + date_to + '\'' +
                ", price=" + price +
                ", currency=" + currency +
                ", distance=" + distance +
                ", guide=" + guide +
                ", images=" + images +
                '}';
    }
}
