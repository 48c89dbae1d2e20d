/*
 * A sport activity's id and name, set once in the constructor. With no setters, they can only be
 * read through the getters afterwards.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class SportActivity extends BaseModel {

    private int id;
    private String name;

    public SportActivity(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "SportActivity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
