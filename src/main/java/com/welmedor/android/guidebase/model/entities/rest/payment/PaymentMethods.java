/*
 * Wraps the list of PaymentItem entries under data, read-only. Its toString prints each item
 * through the list's own toString.
 */
package com.welmedor.android.guidebase.model.entities.rest.payment;

import com.welmedor.android.guidebase.model.base.BaseModel;

import java.util.List;

public class PaymentMethods extends BaseModel {

	private List<PaymentItem> data;

	public List<PaymentItem> getData() {
		return data;
	}

	@Override
	public String toString() {
		return "PaymentMethods{" +
				"data=" + data +
				'}';
	}
}
