/*
 * Holds a single description string, read-only. toString prints it quoted, so a null appears as
 * the text null.
 */
package com.welmedor.android.guidebase.model.entities.rest.places;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Prediction extends BaseModel {

    private String description;

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "Prediction{" +
                "description='" + description + '\'' +
                '}';
    }
}
