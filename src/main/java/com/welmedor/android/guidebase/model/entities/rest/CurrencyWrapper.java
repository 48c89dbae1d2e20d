/*
 * Wraps a list of Currency entries and offers lookup by index and extraction of names; each of
 * those methods treats a null list as empty rather than failing.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class CurrencyWrapper extends BaseModel {

    private List<Currency> data;

    public Currency getCurrency(int position){
        // An index at or past the end gives null, but a negative index still reaches List.get and
        // throws.
        return (data != null && position < data.size()) ? data.get(position) : null;
    }

    public List<Currency> getData() {
        return data;
    }

    public void setData(List<Currency> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CurrencyWrapper{" +
                "data=" + data +
                '}';
    }

    public List<String> getCurrencyNames(){

        // Names keep list order, and a null list yields an empty, modifiable list.
        List<String> mNames = new ArrayList<>();

        if (data != null)
            for (Currency c: data)
                mNames.add(c.getName());


        return mNames;
    }

    public String[] getCurrencyNamesArray(){

        // With no list the array has length 0; a currency whose name is null leaves a null slot.
        int count = (data != null) ? data.size() : 0;

        String[] mNames = new String[count];

        for (int i = 0; i < count; i++)
            mNames[i] = data.get(i).getName();

        return mNames;
    }
}
