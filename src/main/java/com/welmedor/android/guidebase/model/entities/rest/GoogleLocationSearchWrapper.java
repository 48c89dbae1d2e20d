/*
 * Holds the list of search results; getResults returns the stored list as is, which may be null,
 * and toString prints each result's own string.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

import java.util.List;

public class GoogleLocationSearchWrapper extends BaseModel {

    private List<GoogleLocationSearchResult> results;

    public List<GoogleLocationSearchResult> getResults() {
        return results;
    }

    @Override
    public String toString() {
        return "GoogleLocationSearchWrapper{" +
                "results=" + results +
                '}';
    }
}
