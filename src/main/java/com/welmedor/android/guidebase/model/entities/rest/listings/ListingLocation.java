/*
 * Holds where a listing is: a coordinate array plus a ListingPlace. Both can be read and replaced.
 */
package com.welmedor.android.guidebase.model.entities.rest.listings;

import com.welmedor.android.guidebase.model.base.BaseModel;

import java.util.Arrays;

public class ListingLocation extends BaseModel {
	/**
	 * The setter stores the array reference as given, and nothing here fixes its length or order.
	 */
	private double[] coordinates;
	private ListingPlace place;

	public double[] getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(double[] coordinates) {
		this.coordinates = coordinates;
	}

	public ListingPlace getPlace() {
		return place;
	}

	public void setPlace(ListingPlace place) {
		this.place = place;
	}

	@Override
	public String toString() {
		return "ListingLocation{" +
				"coordinates=" + Arrays.toString(coordinates) +
				", place=" + place +
				'}';
	}
}
