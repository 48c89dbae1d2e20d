/*
 * Wraps a list of PaymentItem with no getter, so the list is visible only through toString.
 */
package com.welmedor.android.guidebase.model.entities.rest.payment;

import com.welmedor.android.guidebase.model.base.BaseModel;
import java.util.List;

public class CardWrapper extends BaseModel {

    private List<PaymentItem> data;

    @Override
    public String toString() {
        return "CardWrapper{" +
                "data=" + data +
                '}';
    }
}
