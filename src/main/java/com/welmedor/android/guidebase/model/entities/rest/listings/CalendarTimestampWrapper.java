/*
 * Wraps a list of CalendarTimestamp entries under one data field, which only its getter exposes.
 */
package com.welmedor.android.guidebase.model.entities.rest.listings;

import com.welmedor.android.guidebase.model.base.BaseModel;

import java.util.List;

public class CalendarTimestampWrapper extends BaseModel {
	private List<CalendarTimestamp> data;

	public List<CalendarTimestamp> getData() {
		return data;
	}
}
