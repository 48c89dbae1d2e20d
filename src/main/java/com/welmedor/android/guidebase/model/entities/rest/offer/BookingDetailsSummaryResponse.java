/*
 * Pairs a chat id with an OfferSummary, carrying both as one booking result. Both values can be
 * read and set, and both are printed by toString.
 */
package com.welmedor.android.guidebase.model.entities.rest.offer;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class BookingDetailsSummaryResponse extends BaseModel {

	private int chat_id;
	private OfferSummary summary;

	public int getChat_id() {
		return chat_id;
	}

	public void setChat_id(int chat_id) {
		this.chat_id = chat_id;
	}

	public OfferSummary getSummary() {
		return summary;
	}

	public void setSummary(OfferSummary summary) {
		this.summary = summary;
	}

	@Override
	public String toString() {
		return "BookingDetailsSummaryResponse{" +
				"chat_id=" + chat_id +
				", summary=" + summary +
				'}';
	}
}
