/*
 * Holds a list of PaymentItem entries and a boolean status flag, both read-only. The list getter
 * returns the field itself, or null if it is absent.
 */
package com.welmedor.android.guidebase.model.entities.rest.verification;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.welmedor.android.guidebase.model.entities.rest.payment.PaymentItem;

import java.util.List;

public class Payment extends BaseModel {

    private List<PaymentItem> data;
    private boolean status;

    public List<PaymentItem> getData() {
        return data;
    }

    public boolean isStatus() {
        return status;
    }
}
