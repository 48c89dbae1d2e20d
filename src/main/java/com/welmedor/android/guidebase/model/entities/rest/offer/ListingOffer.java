/*
 * Describes an offer request for a route as an immutable value. It holds the route id, the date
 * range, a location string, the chosen activities, the head count and a free-text message. All
 * fields are final and are set once by the constructor, and only getters expose them afterwards.
 * Dates and location are plain Strings, so this class applies no format or range checks.
 */
package com.welmedor.android.guidebase.model.entities.rest.offer;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;

import java.util.List;

public class ListingOffer extends BaseModel {

	private final int route_id;
	private final String date_from;
	private final String date_to;
	private final String location;
	private final List<SportActivity> activities;
	private final int number_of_people;
	private final String message;

	/**
	 * Accepts every argument as given: nulls, a zero or negative head count, and a start date
	 * after the end date all pass through unchanged.
	 */
	public ListingOffer(int route_id,
	                    String date_from,
	                    String date_to,
	                    String location,
	                    List<SportActivity> activities,
	                    int number_of_people,
	                    String message) {
		this.route_id = route_id;
		this.date_from = date_from;
		this.date_to = date_to;
		this.location = location;
		// Only the list reference is stored, so changes made to that list elsewhere show up in
		// this offer.
		this.activities = activities;
		this.number_of_people = number_of_people;
		this.message = message;
	}

	public int getRoute_id() {
		return route_id;
	}

	public String getDate_from() {
		return date_from;
	}

	public String getDate_to() {
		return date_to;
	}

	public String getLocation() {
		return location;
	}

	public List<SportActivity> getActivities() {
		return activities;
	}

	public int getNumber_of_people() {
		return number_of_people;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "ListingOffer{" +
				"route_id=" + route_id +
				", date_from='" + date_from + '\'' +
				", date_to='" + date_to + '\'' +
				", location='" + location + '\'' +
				", activities=" + activities +
				", number_of_people=" + number_of_people +
				", message='" + message + '\'' +
				'}';
	}
}
