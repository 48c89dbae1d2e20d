/*
 * One bank account entry: a long id, IBAN and BIC strings, a country and an amount, all read-only.
 * amount is a long, so it holds no fractional part.
 */
package com.welmedor.android.guidebase.model.entities.rest.payment;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class BankAccountItem extends BaseModel {

    private long id;
    private String iban;
    private String bic;
    private String country;
    private long amount;

    public long getId() {
        return id;
    }

    public String getIban() {
        return iban;
    }

    public String getBic() {
        return bic;
    }

    public String getCountry() {
        return country;
    }

    public long getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        // Prints every field, including the full iban and bic strings.
        return "BankAccountItem{" +
                "id=" + id +
                ", iban='" + iban + '\'' +
                ", bic='" + bic + '\'' +
                ", country='" + country + '\'' +
                ", amount=" + amount +
                '}';
    }
}
