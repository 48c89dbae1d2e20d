/*
 * Describes one stored card: id, card number, expiry, status object, pending count and owner. All
 * of these are read-only.
 */
package com.welmedor.android.guidebase.model.entities.rest.payment;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class PaymentItem extends BaseModel {

	private long id;
	private String cardNumber;
	private String expire;
	private PaymentCardStatus stat;
	private int pending;
	private String owner;

	public long getId() {
		return id;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getExpire() {
		return expire;
	}

	public PaymentCardStatus getStat() {
		return stat;
	}

	public int getPending() {
		return pending;
	}

	public String getOwner() {
		return owner;
	}

	@Override
	public String toString() {
		// Prints id, card number, expiry and status, but not pending or owner.
		return "PaymentItem{" +
				"id=" + id +
				", cardNumber='" + cardNumber + '\'' +
				", expire='" + expire + '\'' +
				", stat=" + stat +
				'}';
	}
}
