/*
 * Builds image location strings for an avatar by joining a base path with a file name, a thumb
 * segment or a data suffix; each getter concatenates on every call, and a null part appears as the
 * text "null".
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Avatar extends BaseModel {

    private String name;
    private String path;
    private String thumb;
    private String data;

    public String getImage() {
        return String.format("%s%s", path, data);
    }

    public String getOriginalImage() {
        return path + name;
    }

    public String getThumbImagePath() {
        return path + thumb;
    }

    public String getThumbImage() {
        // If path already contains "thumb", the thumb segment is skipped. Path "img/thumb/" with
        // name "a.jpg" gives "img/thumb/a.jpg". Path "img/" with thumb "s/" gives "img/s/a.jpg". A
        // null path throws NullPointerException.
        return path.contains("thumb") ? path + name : path + thumb + name;
    }

    @Override
    public String toString() {
        // The data field is left out of the printed form.
        return "Avatar{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", thumb='" + thumb + '\'' +
                '}';
    }
}
