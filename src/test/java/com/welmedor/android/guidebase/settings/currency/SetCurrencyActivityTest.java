/*
 * Checks that a chosen default currency is stored and that the date picker follows with the same
 * listing type. It also checks that the next listing form shows that currency, fixed. Picking a
 * currency and confirming the dialog use helpers shared with the listing form test.
 */
package com.welmedor.android.guidebase.settings.currency;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.availability.activity.AddEditListingActivity;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.calendar.activity.PickListingDateActivity;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.settings.currency.activity.SetCurrencyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.welmedor.android.guidebase.availability.AddEditListingActivityTest.clickDialog;
import static com.welmedor.android.guidebase.availability.AddEditListingActivityTest.pickCurrency;
import static com.welmedor.android.guidebase.calendar.CalendarTaps.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SetCurrencyActivityTest {

    /** Job 9: the picked currency is stored, the dates screen follows, and the next trip's form carries it. */
    @Test
    public void pickedCurrencyIsStoredAndUsedByTheNextTrip() {
        BackendServer server = TestSupport.backend();
        TestSupport.signIn(server, server.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide"));
        FragmentActivity activity = Robolectric.buildActivity(SetCurrencyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetCurrencyActivity.class).putExtra("key_listing_type", 10)).setup().get();
        activity.findViewById(R.id.content_set_currency_edittext).performClick();
        // Picks the entry at index 2 of the currency list, which must end up stored as GBP.
        pickCurrency(activity, 2);
        activity.findViewById(R.id.content_set_currency_save_button).performClick();
        // Saving asks for confirmation; the positive button commits the choice.
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals("GBP", CorePreferences.getDefaultCurrency(activity).getShortName());
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(PickListingDateActivity.class.getName(), next.getComponent().getClassName());
        // The listing type extra is passed on unchanged, 10 in and 10 out.
        assertEquals(10, next.getIntExtra("key_listing_type", -1));

        Activity form = Robolectric.buildActivity(AddEditListingActivity.class, new Intent(activity, AddEditListingActivity.class)
                .putExtra("key_activity_type", 1).putExtra("startDate", day(20)).putExtra("endDate", day(23))).setup().get();
        TextView currency = (TextView) form.findViewById(R.id.content_currency_button);
        assertEquals("GBP", currency.getText().toString());
        assertFalse(currency.isEnabled());
    }
}
