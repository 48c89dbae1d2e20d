package com.welmedor.android.guidebase.backend;

import com.google.gson.JsonArray;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Locale;

import static com.welmedor.android.guidebase.backend.BackendServer.ApiError;
import static com.welmedor.android.guidebase.backend.BackendServer.data;
import static com.welmedor.android.guidebase.backend.BackendServer.obj;
import static com.welmedor.android.guidebase.backend.BackendServer.status;

/**
 * Payment cards (stored masked, "UNUSED" until a payment, "INVALID" after a refused one), bank accounts, tax number
 * and payouts. A guide's balance is the price of finished bookings minus payouts; ready bookings are reserved.
 */
class PaymentRoutes {

    static void register(BackendServer server, Store store) {
        server.on("GET", "api/users/me/payment", true, c -> data(obj("currency", store.currency(c.user.currency),
                "taxNumber", c.user.taxNumber, "amount", store.balance(c.user), "card", obj("data", cards(store, c.user)),
                "bank", obj("data", banks(store, c.user)), "reserved", store.earnings(c.user.id, false))));
        server.on("GET", "api/users/me/payment/cards", true, c -> data(cards(store, c.user)));
        server.on("POST", "api/users/me/payment/cards", true, c -> {
            Store.Card card = new Store.Card();
            card.id = store.nextId();
            card.owner = c.user.id;
            card.number = number(c.need("cardNumber"));
            card.expire = expire(c.need("expireMonth"), c.need("expireYear"));
            store.cards.put(card.id, card);
            return status("The card was added");
        });
        server.on("POST", "api/users/me/payment/cards/{id}", true, c -> {
            Store.Card card = card(store, c);
            card.number = number(c.need("cardNumber"));
            if (c.has("expireMonth") && c.has("expireYear")) card.expire = expire(c.str("expireMonth"), c.str("expireYear"));
            card.status = "UNUSED";
            return status("The card was changed");
        });
        server.on("DELETE", "api/users/me/payment/cards/{id}", true, c -> {
            Store.Card card = card(store, c);
            if ("VALID".equals(card.status)) throw new ApiError(422, "card_in_use", "A card used for payments can not be deleted");
            store.cards.remove(card.id);
            return status("The card was deleted");
        });
        server.on("POST", "api/users/me/payment/banks", true, c -> {
            String iban = c.need("iban").replace(" ", "").toUpperCase(Locale.ENGLISH);
            String bic = c.need("bic").replace(" ", "").toUpperCase(Locale.ENGLISH);
            if (!validIban(iban)) throw new ApiError(422, "invalid_iban", "The IBAN is not valid");
            if (!bic.matches("[A-Z]{6}[A-Z0-9]{2}([A-Z0-9]{3})?")) throw new ApiError(422, "invalid_bic", "The BIC is not valid");
            Store.Bank bank = new Store.Bank();
            bank.id = store.nextId();
            bank.owner = c.user.id;
            bank.iban = iban;
            bank.bic = bic;
            store.banks.put(bank.id, bank);
            return status("The bank account was added");
        });
        server.on("DELETE", "api/users/me/payment/banks/{id}", true, c -> {
            Store.Bank bank = store.banks.get(c.id(0));
            if (bank == null || bank.owner != c.user.id) throw new ApiError(404, "not_found", "No bank account " + c.param(0));
            store.banks.remove(bank.id);
            return status("The bank account was deleted");
        });
        server.on("POST", "api/users/me/payment/payout", true, c -> {
            Store.Bank bank = store.banks.get(Long.parseLong(c.need("bank_id")));
            if (bank == null || bank.owner != c.user.id) throw new ApiError(404, "not_found", "No bank account " + c.str("bank_id"));
            long amount = Long.parseLong(c.need("amount"));
            if (amount < 10000) throw new ApiError(422, "amount_too_low", "The minimum payout is 100.00");
            if (amount > store.balance(c.user)) throw new ApiError(422, "insufficient_balance", "The amount exceeds your balance");
            c.user.paidOut += amount;
            return status("The payout was requested");
        });
        server.on("POST", "api/users/me/payment/tax", true, c -> {
            c.user.taxNumber = c.need("tax_number");
            return status("The tax number was saved");
        });
    }

    private static JsonArray cards(Store store, Store.User u) {
        JsonArray list = new JsonArray();
        for (Store.Card card : store.cards.values()) {
            if (card.owner != u.id) continue;
            int pending = 0;
            for (Store.Chat chat : store.chats.values()) if (chat.card == card.id && store.refresh(chat).status == 12) pending++;
            list.add(obj("id", card.id, "cardNumber", card.number, "expire", card.expire,
                    "stat", obj("status", card.status, "active", !"INVALID".equals(card.status)), "pending", pending,
                    "owner", u.first + " " + u.last));
        }
        return list;
    }

    private static JsonArray banks(Store store, Store.User u) {
        JsonArray list = new JsonArray();
        for (Store.Bank bank : store.banks.values()) {
            if (bank.owner != u.id) continue;
            list.add(obj("id", bank.id, "iban", bank.iban, "bic", bank.bic, "country", bank.iban.substring(0, 2),
                    "amount", store.balance(u)));
        }
        return list;
    }

    private static Store.Card card(Store store, BackendServer.Call c) {
        Store.Card card = store.cards.get(c.id(0));
        if (card == null || card.owner != c.user.id) throw new ApiError(404, "not_found", "No card " + c.param(0));
        return card;
    }

    private static String number(String number) {
        String digits = number.replace(" ", "");
        if (!digits.matches("\\d{13,19}")) throw new ApiError(422, "invalid_card", "The card number is not valid");
        StringBuilder masked = new StringBuilder(digits.substring(0, 6));
        for (int i = 6; i < digits.length() - 4; i++) masked.append('X');
        return masked.append(digits.substring(digits.length() - 4)).toString();
    }

    private static String expire(String month, String year) {
        int m = Integer.parseInt(month), y = Integer.parseInt(year) % 100;
        Calendar now = Calendar.getInstance();
        int current = (now.get(Calendar.YEAR) % 100) * 100 + now.get(Calendar.MONTH) + 1;
        if (m < 1 || m > 12 || y * 100 + m < current) throw new ApiError(422, "invalid_expiry", "The card has expired or the date is wrong");
        return String.format(Locale.ENGLISH, "%02d%02d", m, y);
    }

    private static boolean validIban(String iban) {
        if (!iban.matches("[A-Z]{2}\\d{2}[A-Z0-9]{10,30}")) return false;
        StringBuilder digits = new StringBuilder();
        for (char ch : (iban.substring(4) + iban.substring(0, 4)).toCharArray()) digits.append(Character.digit(ch, 36));
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }
}
