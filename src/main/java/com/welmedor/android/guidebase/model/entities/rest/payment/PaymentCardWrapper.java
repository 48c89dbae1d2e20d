/*
 * Wraps one PaymentCard under data and exposes it read-only. Its toString nests the card's output.
 */
package com.welmedor.android.guidebase.model.entities.rest.payment;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class PaymentCardWrapper extends BaseModel {
	private PaymentCard data;

	public PaymentCard getData() {
		return data;
	}

	@Override
	public String toString() {
		return "PaymentCardWrapper{" +
				"data=" + data +
				'}';
	}
}
