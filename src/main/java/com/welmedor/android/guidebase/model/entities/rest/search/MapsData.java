/*
 * Holds one map search entry: string identifier, type, count and radius plus a coordinate array,
 * compared by value. equals checks all five fields, treating strings with null-tolerant comparison
 * and the array element by element. hashCode hashes the same five fields, so entries that are
 * equal by content also collide in hash-based collections.
 */
package com.welmedor.android.guidebase.model.entities.rest.search;

import android.text.TextUtils;
import com.welmedor.android.guidebase.model.base.BaseModel;
import java.util.Arrays;

public class MapsData extends BaseModel {

    private String id;
    private String type;
    private String count;
    private String radius;
    /**
     * getCoordinates returns this array itself, so changing its elements changes this object's
     * equality and hash.
     */
    private double[] coordinates;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCount() {
        return count;
    }

    public String getRadius() {
        return radius;
    }

    public double[] getCoordinates() {
        return coordinates;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MapsData)) {
            return false;
        }
        MapsData other = (MapsData) o;
        // TextUtils.equals treats two nulls as equal, so entries with missing strings can still
        // match.
        return TextUtils.equals(id, other.id) && TextUtils.equals(type, other.type) && TextUtils.equals(count, other.count)
                && TextUtils.equals(radius, other.radius) && Arrays.equals(coordinates, other.coordinates);
    }

    @Override
    public int hashCode() {
        // The array's content hash goes into the Object array instead of the array reference,
        // which keeps hashCode consistent with the Arrays.equals check in equals.
        return Arrays.hashCode(new Object[]{id, type, count, radius, Arrays.hashCode(coordinates)});
    }

    @Override
    public String toString() {
        return "MapsData{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", count='" + count + '\'' +
                ", radius='" + radius + '\'' +
                ", coordinates=" + java.util.Arrays.toString(coordinates) +
                '}';
    }
}
