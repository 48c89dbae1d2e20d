/*
 * A language with a full name, a short name and a default flag. The name and short name can be
 * changed through setters; the flag cannot.
 */
package com.welmedor.android.guidebase.model.entities.rest.profile;

import com.google.gson.annotations.SerializedName;
import com.welmedor.android.guidebase.model.base.BaseModel;

public class UserLanguage extends BaseModel {

    private String name;
    private String short_name;
    /**
     * Gson reads and writes this field under the key "default", which cannot be a Java field name
     * because default is a keyword.
     */
    @SerializedName("default")
    private boolean isDefault;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return short_name;
    }

    public void setShortName(String short_name) {
        this.short_name = short_name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        return "UserLanguage{" +
                "name='" + name + '\'' +
                ", short_name='" + short_name + '\'' +
                ", isDefault=" + isDefault +
                '}';
    }
}
