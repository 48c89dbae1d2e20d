/*
 * Holds a list of SportActivity entries with a getter and setter; the list is stored and returned
 * by reference, and toString prints it through the list's own string form.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

import java.util.List;

public class SportActivityWrapper extends BaseModel {

    private List<SportActivity> data;


    public List<SportActivity> getData() {
        return data;
    }

    public void setData(List<SportActivity> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SportActivityWrapper{" +
                "data=" + data +
                '}';
    }
}
