/*
 * Robolectric tests drive the payment screens end to end against a backend running in the same
 * JVM. They cover the settings hub that lists cards and bank accounts, adding and deleting cards,
 * adding bank accounts, paying out part of the earned balance, and paying a booking with a stored
 * card. Each test first calls start to create a guide, an explorer and a booking chat and to sign
 * one of them in. It then sets Store records directly, opens each screen with the intent the
 * previous screen started, and asserts on both views and Store fields. Amounts are whole cents
 * throughout, so 50000 shows as 500.00.
 */
package com.welmedor.android.guidebase.settings.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.login.LoginUserActivityTest;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.model.entities.PaymentBookingModel;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.model.entities.rest.payment.BankAccountItem;
import com.welmedor.android.guidebase.model.entities.rest.payment.PaymentItem;
import com.welmedor.android.guidebase.settings.payment.activity.AddPaymentMethodActivity;
import com.welmedor.android.guidebase.settings.payment.activity.CashoutDetailsActivity;
import com.welmedor.android.guidebase.settings.payment.activity.EditPaymentMethodActivity;
import com.welmedor.android.guidebase.settings.payment.activity.PaymentBookingActivity;
import com.welmedor.android.guidebase.settings.payment.activity.PaymentBookingPayActivity;
import com.welmedor.android.guidebase.settings.payment.activity.PaymentSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RobolectricTestRunner runs the activities on the JVM with shadowed framework classes, so
 * intents, dialogs and results can be inspected instead of really starting screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Set by start, which every test calls before any helper that reads it.
     */
    private BackendServer server;
    /**
     * The guide owns the listing and the explorer made the offer on it, so guide-side tests sign
     * in the guide and booking tests sign in the explorer.
     */
    private Store.User guide, explorer;
    /**
     * The explorer's offer chat; tests write its status and price straight into the Store to get
     * the state they need, such as status 13 with price 50000 for an earned balance, or status 3
     * with price 12000 before paying.
     */
    private Store.Chat chat;

    /** A guide, an explorer and the explorer's booking request on the guide's listing; the user is signed in. */
    private void start(boolean asGuide) {
        // A new backend for each test, so cards, banks and users from another test do not show up.
        server = TestSupport.backend();
        guide = server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        explorer = server.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer");
        chat = server.addOffer(explorer, server.addListing(guide, "Climbing", "Innsbruck", "2030-06-01", "2030-06-05", 5000, 10, 3), 2, "Hi");
        // asGuide picks whose session the screens opened afterwards run under.
        TestSupport.signIn(server, asGuide ? guide : explorer);
    }

    private Store.Card card(Store.User owner, String status) {
        Store.Card card = new Store.Card();
        // Ids count up from 900 with the Store's card count, so the first card is 900 and the
        // second 901.
        card.id = 900 + server.store().cards.size();
        card.owner = owner.id;
        // Stored already masked, in the same form that addedCardIsStoredAndListed expects the
        // backend to keep after a full number is typed.
        card.number = "411111XXXXXX1111";
        // MMYY, so 1230 shows as 12/30 on the edit screen.
        card.expire = "1230";
        // The status decides deletion: unusedCardIsDeletedButCardInUseCannotBe expects no delete
        // button for VALID and a working one for UNUSED.
        card.status = status;
        server.store().cards.put(card.id, card);
        return card;
    }

    /** The guide has earned 500.00 and has a bank account. */
    private Store.Bank earnedWithBank() {
        // Status 13 with price 50000 gives the 500.00 balance that the settings and cash-out tests
        // rely on.
        chat.status = 13;
        chat.price = 50000;
        Store.Bank bank = new Store.Bank();
        // A fixed id, so tests can fetch this account again with banks.get(950L).
        bank.id = 950;
        bank.owner = guide.id;
        bank.iban = "DE89370400440532013000";
        bank.bic = "COBADEFFXXX";
        server.store().banks.put(bank.id, bank);
        return bank;
    }

    /**
     * Opens the settings hub and returns only once the card list and the bank-account list show
     * exactly the given row counts, so later clicks hit rows that exist. The counts must match
     * what the Store holds for the signed-in user, or the wait is not met.
     */
    private static ActivityController<PaymentSettingsActivity> hub(int cards, int banks) {
        ActivityController<PaymentSettingsActivity> c = Robolectric.buildActivity(PaymentSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentSettingsActivity.class)).setup();
        TestSupport.waitFor("the cards and accounts", () -> list(c.get(), R.id.adapter_view_payment).getCount() == cards
                && list(c.get(), R.id.adapter_view_cashout).getCount() == banks);
        return c;
    }

    /**
     * Casts without a check, so the id must belong to a ListView in the activity's layout.
     */
    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /**
     * Builds the row view from the adapter instead of reading a child of the list, fires the item
     * click for that position, and returns the intent the click started for the caller to open or
     * inspect.
     */
    private static Intent clickRow(Activity a, int listId, int position) {
        ListView list = list(a, listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return TestSupport.nextStarted(a);
    }

    /**
     * setup runs create, start and resume and hands back the live activity. The controller is
     * dropped, so these screens cannot be paused or destroyed later.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowBalanceCardAndAccountAndOpenThem() {
        // A guide with one UNUSED card and one bank account with earnings; tapping either row must
        // open its detail screen with the tapped item as payment_item.
        start(true);
        Store.Card card = card(guide, "UNUSED");
        Store.Bank bank = earnedWithBank();
        PaymentSettingsActivity activity = hub(1, 1).get();
        assertTrue(text(activity, R.id.content_payment_balance).contains("500.00"));

        Intent edit = clickRow(activity, R.id.adapter_view_payment, 0);
        assertEquals(EditPaymentMethodActivity.class.getName(), edit.getComponent().getClassName());
        // The card row's intent carries the card as a PaymentItem with the same id.
        assertEquals(card.id, ((PaymentItem) edit.getSerializableExtra("payment_item")).getId());
        Intent cashout = clickRow(activity, R.id.adapter_view_cashout, 0);
        assertEquals(CashoutDetailsActivity.class.getName(), cashout.getComponent().getClassName());
        BankAccountItem item = (BankAccountItem) cashout.getSerializableExtra("payment_item");
        assertEquals(bank.id, item.getId());
        // The bank item carries the balance in cents: 50000 for the 500.00 shown above.
        assertEquals(50000, item.getAmount());
    }

    @Test
    public void addedCardIsStoredAndListed() {
        // The explorer starts with no cards and no accounts, so the hub waits for two empty lists.
        start(false);
        ActivityController<PaymentSettingsActivity> hub = hub(0, 0);
        hub.get().findViewById(R.id.container_payment).performClick();
        AddPaymentMethodActivity add = open(AddPaymentMethodActivity.class, TestSupport.nextStarted(hub.get()));
        // The hub is paused and stopped here so that the restart below can show the newly saved
        // card.
        hub.pause().stop();
        // Typed with spaces; the Store later holds 411111XXXXXX1111, the first six and last four
        // digits with the rest replaced by X.
        type(add, R.id.content_add_payment_card_number, "4111 1111 1111 1111");
        add.findViewById(R.id.content_add_payment_card_valid_until).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expiry dialog's custom view holds a layout whose first child is the month picker and
        // whose second is the year picker.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        ((NumberPicker) pickers.getChildAt(0)).setValue(4);
        // Value 4 in the month picker comes out as 05 below, so the picker counts months from
        // zero. The year is the current year plus two.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
        ((NumberPicker) pickers.getChildAt(1)).setValue(year);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the expiry", () -> !text(add, R.id.content_add_payment_card_valid_until).isEmpty());
        // Shown as MM/YYYY, while the Store keeps MMYY as checked below.
        assertEquals("05/" + year, text(add, R.id.content_add_payment_card_valid_until));
        add.findViewById(R.id.content_add_payment_card_save_btn).performClick();
        TestSupport.waitFor("the card saved", add::isFinishing);

        // The Store held no cards before, so the only card there is the one just saved.
        Store.Card card = server.store().cards.values().iterator().next();
        assertEquals(explorer.id, card.owner);
        assertEquals("411111XXXXXX1111", card.number);
        // Month, then the last two digits of the year zero-padded, matching the 1230 layout used
        // by card().
        assertEquals(String.format(Locale.ENGLISH, "05%02d", year % 100), card.expire);
        hub.restart().resume();
        TestSupport.waitFor("the card listed", () -> list(hub.get(), R.id.adapter_view_payment).getCount() == 1);
    }

    @Test
    public void unusedCardIsDeletedButCardInUseCannotBe() {
        start(false);
        // The ids are 900 for UNUSED and 901 for VALID; the test relies on the list showing them
        // in that order, with row 0 unused and row 1 in use.
        Store.Card unused = card(explorer, "UNUSED"), used = card(explorer, "VALID");
        PaymentSettingsActivity hub = hub(2, 0).get();

        EditPaymentMethodActivity inUse = open(EditPaymentMethodActivity.class, clickRow(hub, R.id.adapter_view_payment, 1));
        // A card in use offers no delete button.
        assertFalse(inUse.findViewById(R.id.content_add_payment_delete).isShown());
        EditPaymentMethodActivity edit = open(EditPaymentMethodActivity.class, clickRow(hub, R.id.adapter_view_payment, 0));
        assertEquals("12/30", text(edit, R.id.content_add_payment_card_valid_until));
        // Deleting finishes the screen once the answer arrives, and only the UNUSED card leaves
        // the Store.
        edit.findViewById(R.id.content_add_payment_delete).performClick();
        TestSupport.waitFor("the card deleted", edit::isFinishing);
        assertFalse(server.store().cards.containsKey(unused.id));
        assertTrue(server.store().cards.containsKey(used.id));
    }

    @Test
    public void bankAccountAddedButNotWithoutIbanAndBic() {
        start(true);
        PaymentSettingsActivity hub = hub(0, 0).get();
        // Tapping the cash-out area starts a second PaymentSettingsActivity, which serves as the
        // form for a new bank account.
        hub.findViewById(R.id.container_cashout).performClick();
        Activity add = open(PaymentSettingsActivity.class, TestSupport.nextStarted(hub));
        // With both fields empty, the submit opens no dialog at all, not even a progress dialog,
        // so no request went out.
        add.findViewById(R.id.submit).performClick();
        assertNull("nothing sent", ShadowDialog.getLatestDialog());

        // The IBAN is typed in groups of four and stored without spaces.
        type(add, R.id.content_add_cashout_account, "DE89 3704 0044 0532 0130 00");
        type(add, R.id.content_add_cashout_bic, "COBADEFFXXX");
        add.findViewById(R.id.submit).performClick();
        TestSupport.waitFor("the account saved", add::isFinishing);
        Store.Bank bank = server.store().banks.values().iterator().next();
        assertEquals(guide.id, bank.owner);
        assertEquals("DE89370400440532013000", bank.iban);
    }

    @Test
    public void payoutOfPartOfTheBalanceOnlyThenAccountDeleted() {
        start(true);
        Store.Bank bank = earnedWithBank();
        // A fresh install: the e-mail log-in and then the main tabs give the default currency.
        Activity main = open(MainNavigationActivity.class, TestSupport.nextStarted(LoginUserActivityTest.logIn("gina@example.com", "secret12")));
        TestSupport.waitFor("the default currency", () -> "EUR".equals(CorePreferences.getDefaultCurrency(main).getShortName()));
        // The hub expects no cards and one bank account; that account's row opens the cash-out
        // screen with the balance.
        Intent details = clickRow(hub(0, 1).get(), R.id.adapter_view_cashout, 0);
        CashoutDetailsActivity cashout = open(CashoutDetailsActivity.class, details);

        // 600 is 100 over the 500.00 balance. The error is expected with the arguments "100" and
        // "500.0" before anything is tapped, so it follows the typing.
        type(cashout, R.id.content_cashout_amount, "600");
        assertEquals(cashout.getString(R.string.cashout_error_balance, "100", "500.0"), text(cashout, R.id.content_error));
        type(cashout, R.id.content_cashout_amount, "50");
        // 50 is refused: the dialog that opens is not a progress dialog, so no payout was sent. It
        // is dismissed before the next try.
        cashout.findViewById(R.id.content_transfer_amount).performClick();
        assertFalse("nothing sent", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // 150 fits in the balance and goes through as 15000 cents, leaving the rest of the balance
        // unpaid.
        type(cashout, R.id.content_cashout_amount, "150");
        cashout.findViewById(R.id.content_transfer_amount).performClick();
        TestSupport.waitFor("the payout", cashout::isFinishing);
        assertEquals(15000, guide.paidOut);

        // The same details intent opens a fresh screen, used this time to delete the account.
        CashoutDetailsActivity delete = open(CashoutDetailsActivity.class, details);
        delete.findViewById(R.id.content_add_payment_delete).performClick();
        TestSupport.waitFor("the account deleted", delete::isFinishing);
        assertFalse(server.store().banks.containsKey(bank.id));
    }

    @Test
    public void payingWithCardAndCvxTurnsTheChatPaid() {
        start(false);
        // Status 3 and price 12000 are set before the booking screen opens; after paying, the
        // status is expected to be 12.
        chat.status = 3;
        chat.price = 12000;
        Store.Card card = card(explorer, "UNUSED");
        // The model carries the chat id cast to int, the price in cents, and the currency sign
        // shown after the amount.
        PaymentBookingActivity booking = open(PaymentBookingActivity.class, PaymentBookingActivity.getLaunchIntent(
                RuntimeEnvironment.getApplication(), new PaymentBookingModel((int) chat.id, chat.price, "€")));
        TestSupport.waitFor("the cards", () -> list(booking, R.id.adapter_view_payment).getCount() == 1);
        ListView cards = list(booking, R.id.adapter_view_payment);
        // Tapping the stored card starts the pay screen for a result, not as a plain start.
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        ShadowActivity.IntentForResult pay = shadowOf(booking).getNextStartedActivityForResult();
        assertEquals(PaymentBookingPayActivity.class.getName(), pay.intent.getComponent().getClassName());

        PaymentBookingPayActivity payActivity = open(PaymentBookingPayActivity.class, pay.intent);
        // 12000 cents formats as 120.00 followed by the sign.
        assertEquals(booking.getString(R.string.settings_pay_amount, "120.00 €"), text(payActivity, R.id.content_payment_price));
        type(payActivity, R.id.content_payment_cvx, "123");
        payActivity.findViewById(R.id.content_payment_pay_btn).performClick();
        TestSupport.waitFor("the payment", payActivity::isFinishing);
        assertEquals(12, chat.status);
        // The chat records which card paid.
        assertEquals(card.id, chat.card);

        ShadowActivity paid = shadowOf(payActivity);
        assertEquals(Activity.RESULT_OK, paid.getResultCode());
        // Handing the pay screen's result back makes the booking screen finish with RESULT_OK and
        // a success flag for its own caller.
        shadowOf(booking).receiveResult(pay.intent, paid.getResultCode(), paid.getResultIntent());
        assertTrue(booking.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(booking).getResultCode());
        assertTrue(shadowOf(booking).getResultIntent().getBooleanExtra("success", false));
    }

    /** The guide's bank account screen with the default currency a log-in stores. */
    private ActivityController<CashoutDetailsActivity> cashout(Store.Bank bank) {
        // Saves EUR as the default currency directly, the shortcut for the log-in that
        // payoutOfPartOfTheBalanceOnlyThenAccountDeleted goes through. Gson reads the relaxed JSON
        // literal with unquoted keys.
        CorePreferences.saveDefaultCurrency(RuntimeEnvironment.getApplication(), new Gson().fromJson("{id:1,short_name:'EUR'}", Currency.class));
        Intent details = clickRow(hub(0, 1).get(), R.id.adapter_view_cashout, 0);
        return Robolectric.buildActivity(CashoutDetailsActivity.class, details).setup();
    }

    /** Clicks a button whose request the backend holds until the screen is gone, then lets the answer arrive. */
    private void leaveBeforeAnswer(ActivityController<? extends Activity> screen, int button) {
        // The click and the destroy both happen inside the lock, so the answer can only reach a
        // screen that is already destroyed.
        synchronized (server.store()) {
            screen.get().findViewById(button).performClick();
            screen.pause().stop().destroy();
        }
        // The lock is released by now. Waiting 1.5 s of wall-clock time lets the answer arrive at
        // the destroyed screen before the test checks the Store.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor("the answer", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void payoutWithCentsSendsTheExactAmount() {
        start(true);
        earnedWithBank();
        Activity a = cashout(server.store().banks.get(950L)).get();
        // An amount with cents: 128.01 must arrive as exactly 12801.
        type(a, R.id.content_cashout_amount, "128.01");
        a.findViewById(R.id.content_transfer_amount).performClick();
        TestSupport.waitFor("the payout", a::isFinishing);
        assertEquals(12801, guide.paidOut);
    }

    @Test
    public void leavingBeforeThePayoutAnswerDoesNotCrash() {
        start(true);
        earnedWithBank();
        ActivityController<CashoutDetailsActivity> c = cashout(server.store().banks.get(950L));
        type(c.get(), R.id.content_cashout_amount, "150");
        leaveBeforeAnswer(c, R.id.content_transfer_amount);
        // The payout still reaches the Store, though no screen is left to take the answer.
        assertEquals(15000, guide.paidOut);
    }

    @Test
    public void leavingBeforeTheCardDeleteAnswerDoesNotCrash() {
        start(false);
        Store.Card unused = card(explorer, "UNUSED");
        Intent edit = clickRow(hub(1, 0).get(), R.id.adapter_view_payment, 0);
        leaveBeforeAnswer(Robolectric.buildActivity(EditPaymentMethodActivity.class, edit).setup(), R.id.content_add_payment_delete);
        // The delete is done on the backend even though the screen had gone.
        assertFalse(server.store().cards.containsKey(unused.id));
    }

    @Test
    public void leavingBeforeTheBankAccountAnswerDoesNotCrash() {
        start(true);
        PaymentSettingsActivity hub = hub(0, 0).get();
        hub.findViewById(R.id.container_cashout).performClick();
        // The same second settings instance as in bankAccountAddedButNotWithoutIbanAndBic, kept as
        // a controller so it can be destroyed.
        ActivityController<PaymentSettingsActivity> add = Robolectric.buildActivity(PaymentSettingsActivity.class, TestSupport.nextStarted(hub)).setup();
        type(add.get(), R.id.content_add_cashout_account, "DE89370400440532013000");
        type(add.get(), R.id.content_add_cashout_bic, "COBADEFFXXX");
        leaveBeforeAnswer(add, R.id.submit);
        // Exactly one account was saved.
        assertEquals(1, server.store().banks.size());
    }

    @Test
    public void leavingBeforeTheTaxNumberAnswerDoesNotCrash() {
        start(true);
        ActivityController<PaymentSettingsActivity> hub = hub(0, 0);
        // The tax number is saved from the hub itself, with no second screen.
        type(hub.get(), R.id.content_payment_tax_number, "DE123456789");
        leaveBeforeAnswer(hub, R.id.content_payment_tax_save_btn);
        assertEquals("DE123456789", guide.taxNumber);
    }

    @Test
    public void cvxWithALeadingZeroIsSentWhole() {
        start(false);
        chat.status = 3;
        chat.price = 12000;
        Store.Card card = card(explorer, "UNUSED");
        // A PaymentItem built straight from JSON with only the id and the masked number, so the
        // pay screen opens without the booking list.
        PaymentItem item = new Gson().fromJson("{id:" + card.id + ",cardNumber:'411111XXXXXX1111'}", PaymentItem.class);
        PaymentBookingPayActivity pay = open(PaymentBookingPayActivity.class, PaymentBookingPayActivity.getLaunchIntent(
                RuntimeEnvironment.getApplication(), item, new PaymentBookingModel((int) chat.id, chat.price, "€")));
        // As a number, 012 would be 12; the payment is expected to go through with all three
        // digits.
        type(pay, R.id.content_payment_cvx, "012");
        pay.findViewById(R.id.content_payment_pay_btn).performClick();
        // Waits for either outcome, a finished screen or an error text, so a refused payment ends
        // the wait and the status check below reports it.
        TestSupport.waitFor("the payment", () -> pay.isFinishing() || !text(pay, R.id.content_error).isEmpty());
        assertEquals(12, chat.status);
    }
}
