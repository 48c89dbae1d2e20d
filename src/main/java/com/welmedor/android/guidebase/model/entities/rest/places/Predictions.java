/*
 * Holds a list of Prediction entries, exposed only through a getter with no setter. toString
 * prints the whole list through each element's own toString.
 */
package com.welmedor.android.guidebase.model.entities.rest.places;

import com.welmedor.android.guidebase.model.base.BaseModel;

import java.util.List;

public class Predictions extends BaseModel {
    private List<Prediction> predictions;

    public List<Prediction> getPredictions() {
        return predictions;
    }

    @Override
    public String toString() {
        return "Predictions{" +
                "predictions=" + predictions +
                '}';
    }
}
