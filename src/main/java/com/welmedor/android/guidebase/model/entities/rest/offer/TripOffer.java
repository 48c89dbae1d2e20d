/*
 * Carries an offer for a route with only a head count and a message, and no dates, location or
 * activities. All three fields are final and are set once in the constructor. No checks are made
 * on them.
 */
package com.welmedor.android.guidebase.model.entities.rest.offer;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class TripOffer extends BaseModel {

	private final int route_id;
	private final int number_of_people;
	private final String message;

	public TripOffer(int route_id, int number_of_people, String message) {
		this.route_id = route_id;
		this.number_of_people = number_of_people;
		this.message = message;
	}

	public int getRoute_id() {
		return route_id;
	}

	public int getNumber_of_people() {
		return number_of_people;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "TripOffer{" +
				"route_id=" + route_id +
				", number_of_people=" + number_of_people +
				", message='" + message + '\'' +
				'}';
	}
}
