/*
 * A currency read from the backend by Gson, with JSON keys matching the snake_case field names. It
 * is also built by hand: LoginUserActivity sets the id from the user's profile and empty names,
 * and CorePreferences stores the result as JSON.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Currency extends BaseModel {

    private int id;
    private String name;
    private String short_name;
    private String char_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public void setCharName(String char_name) {
        this.char_name = char_name;
    }

    @Override
    public String toString() {
        return "Currency{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", short_name='" + short_name + '\'' +
                ", char_name='" + char_name + '\'' +
                '}';
    }
}
