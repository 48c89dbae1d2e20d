/*
 * Image record with the name and id given to the constructor. drawableImageId is separate and
 * stays 0 until setDrawableImageId is called.
 */
package com.welmedor.android.guidebase.model.entities.rest.listings;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class ImageData extends BaseModel {

    private int id;
    private String name;
    private int drawableImageId;

    /**
     * The argument order is name then id, the reverse of the field order.
     */
    public ImageData(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDrawableImageId() {
        // Returns 0 when no drawable was set, so callers cannot tell an unset value from a stored
        // 0.
        return drawableImageId;
    }

    public void setDrawableImageId(int drawableImageId) {
        this.drawableImageId = drawableImageId;
    }

    @Override
    public String toString() {
        return "ImageData{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", drawableImageId=" + drawableImageId +
                '}';
    }
}
