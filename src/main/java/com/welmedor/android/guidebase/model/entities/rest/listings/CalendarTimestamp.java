/*
 * One calendar entry: a long id, an int type and a from/to date pair held as unparsed strings.
 */
package com.welmedor.android.guidebase.model.entities.rest.listings;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class CalendarTimestamp extends BaseModel {

    private long id;
    private int type;
    private String date_from;
    private String date_to;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * The getters use camelCase names over the snake_case fields. No check makes date_from come
     * before date_to.
     */
    public String getDateFrom() {
        return date_from;
    }

    public String getDateTo() {
        return date_to;
    }

    @Override
    public String toString() {
        return "CalendarTimestamp{" +
                "id=" + id +
                ", type=" + type +
                ", date_from='" + date_from + '\'' +
                ", date_to='" + date_to + '\'' +
                '}';
    }
}
