/*
 * Wraps a list of Review records under data. getData returns the list itself, or null when it was
 * never filled.
 */
package com.welmedor.android.guidebase.model.entities.rest.profile;

import com.welmedor.android.guidebase.model.base.BaseModel;
import java.util.List;

public class ReviewsResponse extends BaseModel {

    private List<Review> data;

    public List<Review> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ReviewsResponse{" +
                "data=" + data +
                '}';
    }
}
