/*
 * A language's name and native name, read by Gson from the camelCase keys name and nativeName.
 * Both are null when their keys are missing.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Language extends BaseModel {

    private String name;
    private String nativeName;

    public String getName() {
        return name;
    }

    public String getNativeName() {
        return nativeName;
    }

    @Override
    public String toString() {
        return "Language{" +
                "name='" + name + '\'' +
                ", nativeName='" + nativeName + '\'' +
                '}';
    }
}
