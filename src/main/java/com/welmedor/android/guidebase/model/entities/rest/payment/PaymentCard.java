/*
 * Holds a payment account summary: currency, tax number, amount, reserved amount, and the card and
 * bank wrappers. All members are read-only.
 */
package com.welmedor.android.guidebase.model.entities.rest.payment;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.welmedor.android.guidebase.model.entities.rest.Currency;

public class PaymentCard extends BaseModel {

	private Currency currency;
	private String taxNumber;
	/**
	 * Kept as a whole long, and no unit or scale is fixed here.
	 */
	private long amount;
	private CardWrapper card;
	private BankWrapper bank;
	/**
	 * Has a getter like the other fields but is left out of toString.
	 */
	private long reserved;

	public Currency getCurrency() {
		return currency;
	}

	public String getTaxNumber() {
		return taxNumber;
	}

	public long getAmount() {
		return amount;
	}

	public CardWrapper getCard() {
		return card;
	}

	public BankWrapper getBank() {
		return bank;
	}

	@Override
	public String toString() {
		return "PaymentCard{" +
				"currency=" + currency +
				", taxNumber='" + taxNumber + '\'' +
				", amount=" + amount +
				", card=" + card +
				", bank=" + bank +
				'}';
	}

	public long getReserved() {
		return reserved;
	}
}
