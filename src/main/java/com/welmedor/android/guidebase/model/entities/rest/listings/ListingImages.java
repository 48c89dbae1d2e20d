/*
 * A base path plus a list of image records. GuideAvailability joins the path with the first
 * record's name to form an image string.
 */
package com.welmedor.android.guidebase.model.entities.rest.listings;

import com.welmedor.android.guidebase.model.base.BaseModel;
import java.util.List;

public class ListingImages extends BaseModel {

    private String path;
    private List<ImageData> data;

    public String getPath() {
        return path;
    }

    public List<ImageData> getData() {
        return data;
    }

    public boolean isEmpty() {
        // Treats a null list the same as an empty one, so callers can test once before indexing.
        return data == null || data.isEmpty();
    }

    @Override
    public String toString() {
        return "ListingImages{" +
                "path='" + path + '\'' +
                ", data=" + data +
                '}';
    }
}
