/*
 * Holds an id and a title for one cash-out choice, both read-only.
 */
package com.welmedor.android.guidebase.model.entities.rest.payment;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class CashOutItem extends BaseModel {

	private long id;
	private String title;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
