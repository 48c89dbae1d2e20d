/*
 * Mutable offer for a chat, filled through setters: group size, price, date range, location,
 * currency id and activities. isValid is the only check, and it covers just group size and price.
 */
package com.welmedor.android.guidebase.model.entities.rest.conversation;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import java.util.List;

public class GuideOfferToExplorer extends BaseModel {

    private int chat_id;
    private int number_of_people;
    /**
     * Price is a float here, whereas ChatHistory and Message keep price as a string. Currency is
     * an int id rather than a CurrencyInfo object.
     */
    private float price;
    private String date_from;
    private String date_to;
    private String location;
    private int currency;
    private List<SportActivity> activities;

    public int getChat_id() {
        return chat_id;
    }

    public void setChat_id(int chat_id) {
        this.chat_id = chat_id;
    }

    public int getNumber_of_people() {
        return number_of_people;
    }

    public void setNumber_of_people(int number_of_people) {
        this.number_of_people = number_of_people;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDate_from() {
        return date_from;
    }

    public void setDate_from(String date_from) {
        this.date_from = date_from;
    }

    public String getDate_to() {
        return date_to;
    }

    public void setDate_to(String date_to) {
        this.date_to = date_to;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public List<SportActivity> getActivities() {
        return activities;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show up in this
     * offer.
     */
    public void setActivities(List<SportActivity> activities) {
        this.activities = activities;
    }

    public boolean isValid() {
        // Both values must be strictly positive. 2 people at price 0 is invalid, 0 people at 50 is
        // invalid, and a NaN price fails because any comparison with NaN is false. Dates,
        // location, currency and activities are not checked.
        return number_of_people > 0 && price > 0;
    }

    @Override
    public String toString() {
        return "GuideOfferToExplorer{" +
                "chat_id=" + chat_id +
                ", number_of_people=" + number_of_people +
                ", price=" + price +
                ", date_from='" + date_from + '\'' +
                ", date_to='" + date_to + '\'' +
                ", location='" + location + '\'' +
                ", currency=" + currency +
                ", activities=" + activities +
                '}';
    }
}
