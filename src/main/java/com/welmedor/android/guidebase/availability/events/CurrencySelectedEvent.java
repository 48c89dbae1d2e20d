package com.welmedor.android.guidebase.availability.events;

import com.welmedor.android.guidebase.model.entities.rest.Currency;

/**
 * Event indicating that a currency has been selected
 */
public class CurrencySelectedEvent {

    /**
     * Set once in the constructor and never changed; it is not checked, so a null currency passes
     * through unchanged.
     */
    private final Currency mCurrency;

    public CurrencySelectedEvent(Currency currency) {
        this.mCurrency = currency;
    }

    public Currency getCurrency() {
        return mCurrency;
    }
}
