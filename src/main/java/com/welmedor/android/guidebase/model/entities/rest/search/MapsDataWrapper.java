/*
 * Carries an ArrayList of MapsData under data with a getter and setter. The getter returns the
 * stored list itself, or null if it is unset.
 */
package com.welmedor.android.guidebase.model.entities.rest.search;

import java.util.ArrayList;

public class MapsDataWrapper {
    private ArrayList<MapsData> data;

    public ArrayList<MapsData> getData() {
        return data;
    }

    public void setData(ArrayList<MapsData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MapsDataWrapper{" +
                "data=" + data +
                '}';
    }
}
