/*
 * Wraps a list of BankAccountItem entries under data. The setter can replace the whole list, and
 * toString prints it through the list's own toString.
 */
package com.welmedor.android.guidebase.model.entities.rest.payment;

import com.welmedor.android.guidebase.model.base.BaseModel;

import java.util.List;

public class BankWrapper extends BaseModel {
	private List<BankAccountItem> data;

	public List<BankAccountItem> getData() {
		return data;
	}

	public void setData(List<BankAccountItem> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "BankWrapper{" +
				"data=" + data +
				'}';
	}
}
