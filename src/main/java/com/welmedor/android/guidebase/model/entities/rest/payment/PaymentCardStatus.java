/*
 * Pairs a textual status with an active flag. The flag is a boolean that defaults to false, and
 * both values are read-only.
 */
package com.welmedor.android.guidebase.model.entities.rest.payment;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class PaymentCardStatus extends BaseModel {

	private String status;
	private boolean active;

	public String getStatus() {
		return status;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public String toString() {
		return "PaymentCardStatus{" +
				"status='" + status + '\'' +
				", active=" + active +
				'}';
	}
}
