/*
 * A currency record: int id, short name and symbol. GuidebaseUser and GuideOfferToExplorer store
 * only the int id, while ChatHistory and GuideAvailability embed the whole record.
 */
package com.welmedor.android.guidebase.model.entities.rest.search;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class CurrencyInfo extends BaseModel {

    private int id;
    private String short_name;
    private String symbol;

    public int getId() {
        return id;
    }

    public String getShortName() {
        return short_name;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public String toString() {
        return "CurrencyInfo{" +
                "id=" + id +
                ", short_name='" + short_name + '\'' +
                ", symbol='" + symbol + '\'' +
                '}';
    }
}
