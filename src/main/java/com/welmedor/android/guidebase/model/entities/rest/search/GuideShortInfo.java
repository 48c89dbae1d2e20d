/*
 * Compact guide profile embedded in GuideAvailability: id, name, rating, image and thumbnail
 * strings, and a verified flag. Only id can be set.
 */
package com.welmedor.android.guidebase.model.entities.rest.search;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class GuideShortInfo extends BaseModel {

    private int id;
    private String name;
    /**
     * Rating is a float, and no range is enforced here.
     */
    private float rating;
    private String image;
    private String thumbnail;
    private int verified;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public float getRating() {
        return rating;
    }

    public String getImage() {
        return image;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isVerified() {
        // Only exactly 1 counts as verified; 0 or any other value returns false.
        return verified == 1;
    }

    @Override
    public String toString() {
        return "GuideShortInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", rating=" + rating +
                ", image='" + image + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", verified=" + verified +
                '}';
    }
}
