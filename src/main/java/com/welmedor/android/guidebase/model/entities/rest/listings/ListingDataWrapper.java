/*
 * Wraps a single ListingData under a data field, with a getter, a setter and a toString that nests
 * the listing's own output.
 */
package com.welmedor.android.guidebase.model.entities.rest.listings;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class ListingDataWrapper extends BaseModel {

	private ListingData data;

	public ListingData getData() {
		return data;
	}

	public void setData(ListingData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "ListingDataWrapper{" +
				"data=" + data +
				'}';
	}
}
