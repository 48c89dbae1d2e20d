package com.welmedor.android.guidebase.availability.listeners;

import com.welmedor.android.guidebase.model.entities.rest.Currency;

/**
 * Implemented by the listing editor's host: opens the currency picker and receives the chosen currency.
 */
public interface CurrencyButtonListener {
    void onCurrencyButtonPressed();

    void onCurrencySelected(Currency currency);
}
