/*
 * Mutable holder for a cluster search: a cluster identifier, a location string, a search type and
 * a zoom level, each with a plain getter and setter. Nothing is validated, and the int fields read
 * 0 until set. toString lists all four fields.
 */
package com.welmedor.android.guidebase.model.entities.rest.search;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class SearchClusterData extends BaseModel {

    private String clusterId;
    private String location;
    /**
     * Stored exactly as given; no range or allowed set of values is enforced for searchType or
     * zoom here.
     */
    private int searchType;
    private int zoom;

    public String getClusterId() {
        return clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "SearchClusterData{" +
                "clusterId='" + clusterId + '\'' +
                ", location='" + location + '\'' +
                ", searchType=" + searchType +
                ", zoom=" + zoom +
                '}';
    }
}
