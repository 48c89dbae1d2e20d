/*
 * Callback that receives the currency a user picks.
 */
package com.welmedor.android.guidebase.core.volley.interfaces;

import com.welmedor.android.guidebase.model.entities.rest.Currency;

public interface CurrencyPickerListener {

    void onCurrencyChosen(Currency currency);
}
