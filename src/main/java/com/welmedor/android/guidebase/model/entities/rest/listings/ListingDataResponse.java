/*
 * Holds a listing as one payload: a nested Data object next to its own description, location,
 * dates, activities, currency, capacity, price, images, radius and daily rate. Every member is
 * exposed read-only, since the class declares no setters and no constructor.
 */
package com.welmedor.android.guidebase.model.entities.rest.listings;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.model.entities.rest.search.CurrencyInfo;

import java.util.List;

public class ListingDataResponse extends BaseModel {

	/**
	 * The type of this field is the class Data, which is separate from the top-level listing
	 * fields below it.
	 */
	private Data data;

	private String description;
	private ListingLocation location;
	private String date_from;
	private String date_to;
	private List<SportActivity> activities;
	private CurrencyInfo currency;
	private int places;
	private int taken;
	private String active;
	private int package_price;
	private ListingImages images;
	private int radius;
	private String daily_rate;

	public Data getData() {
		return data;
	}

	public String getDescription() {
		return description;
	}

	public ListingLocation getLocation() {
		return location;
	}

	public String getDate_from() {
		return date_from;
	}

	public String getDate_to() {
		return date_to;
	}

	public List<SportActivity> getActivities() {
		return activities;
	}

	public CurrencyInfo getCurrency() {
		return currency;
	}

	public int getPlaces() {
		return places;
	}

	public int getTaken() {
		return taken;
	}

	public String getActive() {
		return active;
	}

	public int getPackage_price() {
		return package_price;
	}

	public ListingImages getImages() {
		return images;
	}

	public int getRadius() {
		return radius;
	}

	/**
	 * Unlike ListingData, which uses getRate, this getter keeps the field's underscore name.
	 */
	public String getDaily_rate() {
		return daily_rate;
	}

}
