/*
 * Place record with an id, title, image, coordinates and guides; only the image has a setter, so
 * every other value stays as first filled.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class Location extends BaseModel {

    private long id;
    private String title;
    private String image;
    /**
     * Stored apart from the guides list, so it need not match getGuides().size().
     */
    private int guidesCount;
    private List<Guide> guides;
    private double longitude;
    private double latitude;

    public Location() {}

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getGuidesCount() {
        return guidesCount;
    }

    public List<Guide> getGuides() {
        // A null list gives a new empty list on each call, so items added to that list are not
        // kept.
        return guides != null ? guides : new ArrayList<Guide>();
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
