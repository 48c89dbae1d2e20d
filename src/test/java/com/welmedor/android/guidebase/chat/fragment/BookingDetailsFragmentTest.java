/*
 * Robolectric tests for the booking details panel inside a conversation, and for a few shared
 * views. The booking tests seed a guide, an explorer, a listing and a trip before each test, then
 * open the conversation through the conversation test's helpers and wait for the history. They
 * fill fields, click the details or cancel button and confirm the dialog where one appears. Each
 * then checks both the new system row and the chat the backend stored. The remaining tests cover
 * cents formatting, text and icon sizes of four bordered input views under xhdpi, and which row
 * the fancy list reports as expanded once scrolled to its end.
 */
package com.welmedor.android.guidebase.chat.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.chat.activity.MainConversationActivity;
import com.welmedor.android.guidebase.common.views.BorderIconEditText;
import com.welmedor.android.guidebase.common.views.BorderIconPriceEditText;
import com.welmedor.android.guidebase.common.views.BorderIconTextView;
import com.welmedor.android.guidebase.common.views.CurrencyIconEditText;
import com.welmedor.android.guidebase.common.views.GuidebaseFancyListView;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.model.entities.PaymentBookingModel;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchResult;
import com.welmedor.android.guidebase.register.activity.RegisterSelectCountriesActivity;
import com.welmedor.android.guidebase.settings.payment.activity.PaymentBookingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.welmedor.android.guidebase.chat.activity.MainConversationActivityTest.open;
import static com.welmedor.android.guidebase.chat.activity.MainConversationActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingDetailsFragmentTest {

    private BackendServer mServer;
    private Store.User mGuide, mExplorer;
    /**
     * A listing and a trip from the same guide; each test picks one as the route of its offer.
     */
    private Store.Route mListing, mTrip;

    @Before
    public void setUp() {
        mServer = TestSupport.backend();
        mGuide = mServer.addUser("guide", "gina@example.com", "secret12", "Gina", "Guide");
        mExplorer = mServer.addUser("explorer", "eric@example.com", "secret12", "Eric", "Explorer");
        mListing = mServer.addListing(mGuide, "Climbing", "Innsbruck", "2030-06-01", "2030-06-05", 5000, 10, 3);
        mTrip = mServer.addTrip(mGuide, "Rafting", "Salzburg", "2030-07-01", "2030-07-03", 20000, 6, 7);
    }

    @Test
    public void guideUpdatesListingDetailsAsOffer() {
        Store.Chat chat = mServer.addOffer(mExplorer, mListing, 2, "");
        MainConversationActivity activity = open(mServer, mGuide, chat, false);
        // Waiting for the first row makes sure the chat has loaded before any field is touched.
        rows(activity, 1);
        activity.findViewById(R.id.content_location).performClick();
        // The location click starts the country search picker, whose result is fed back by hand
        // below.
        Intent picker = TestSupport.nextStarted(activity);
        assertEquals(RegisterSelectCountriesActivity.class.getName(), picker.getComponent().getClassName());
        // The result carries a search result parsed from JSON with only formatted_address set,
        // which ends up as the stored location.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("key_country_result",
                new Gson().fromJson("{\"formatted_address\":\"Igls, Austria\"}", GoogleLocationSearchResult.class)));
        type(activity, R.id.content_people, "3");
        activity.findViewById(R.id.booking_details_button).performClick();

        // The guide's change adds a second system row.
        assertEquals("Gina sent a new offer", rows(activity, 2)[1]);
        Store.Chat stored = mServer.store().chats.get(chat.id);
        assertEquals(3, stored.status);
        assertEquals(3, stored.people);
        assertEquals("Igls, Austria", stored.location);
        // The start date stays the listing's own, since the guide changed only location and
        // people.
        assertEquals("2030-06-01", stored.dateFrom);
        assertEquals(Arrays.asList(3), stored.activities);
        assertEquals(25000, stored.price);
    }

    @Test
    public void guideOffersPriceOnTripThenCancels() {
        Store.Chat chat = mServer.addOffer(mExplorer, mTrip, 2, "");
        MainConversationActivity activity = open(mServer, mGuide, chat, false);
        rows(activity, 1);
        // Typed in whole units: 350 is stored as 35000, the same hundredfold as the cents
        // formatting checked in priceInCentsWithoutCurrency.
        type(activity, R.id.guide_enter_offer_editext, "350");
        activity.findViewById(R.id.booking_details_button).performClick();
        // This trip offer shows a confirmation dialog before sending, so its positive button is
        // clicked.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Gina sent a new offer", rows(activity, 2)[1]);
        assertEquals(4, mServer.store().chats.get(chat.id).status);
        assertEquals(35000, mServer.store().chats.get(chat.id).price);

        activity.findViewById(R.id.booking_cancel_offer_button).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // Cancelling the offer already sent adds a third row and moves the stored status from 4 to
        // 7.
        assertEquals("Gina cancelled the tour", rows(activity, 3)[2]);
        assertEquals(7, mServer.store().chats.get(chat.id).status);
    }

    @Test
    public void guideRejectsRequest() {
        Store.Chat chat = mServer.addOffer(mExplorer, mListing, 2, "");
        MainConversationActivity activity = open(mServer, mGuide, chat, false);
        rows(activity, 1);
        // On an untouched request the same cancel button rejects it: the row reads rejected and
        // the status becomes 8.
        activity.findViewById(R.id.booking_cancel_offer_button).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Gina rejected the request", rows(activity, 2)[1]);
        assertEquals(8, mServer.store().chats.get(chat.id).status);
    }

    @Test
    public void explorerAcceptOpensPaymentAndCancelCancels() {
        Store.Chat chat = mServer.addOffer(mExplorer, mTrip, 2, "");
        // Status 4 is set before open, the status the guide's trip offer in the test above
        // produced.
        chat.status = 4;
        MainConversationActivity activity = open(mServer, mExplorer, chat, false);
        rows(activity, 1);
        // Waits until the accept button is enabled, since it is clicked right after.
        TestSupport.waitFor("the accept button", () -> activity.findViewById(R.id.booking_details_button).isEnabled());
        activity.findViewById(R.id.booking_details_button).performClick();
        Intent payment = TestSupport.nextStarted(activity);
        assertEquals(PaymentBookingActivity.class.getName(), payment.getComponent().getClassName());
        // The payment screen receives a serialized model carrying the chat id, the price in cents
        // and the euro sign.
        PaymentBookingModel model = (PaymentBookingModel) payment.getSerializableExtra("key_booking");
        assertEquals(chat.id, model.getChatId());
        assertEquals(40000, model.getPrice());
        assertEquals("€", model.getCurrency());

        activity.findViewById(R.id.booking_cancel_offer_button).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Eric cancelled the tour", rows(activity, 2)[1]);
        // The explorer's cancel stores status 6, where the guide's stored 7.
        assertEquals(6, mServer.store().chats.get(chat.id).status);
    }

    @Test
    public void priceInCentsWithoutCurrency() {
        // 5000 cents with a null currency gives 50.00 with no symbol.
        assertEquals("50.00", ViewUtils.formatCurrency(5000, null));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void sizeAttributesAreScaledOnce() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.a6_textSize, "20sp").addAttribute(R.attr.a1_iconSize, "10sp").build();
        for (View view : new View[]{new BorderIconEditText(context, attrs), new BorderIconTextView(context, attrs),
                new BorderIconPriceEditText(context, attrs), new CurrencyIconEditText(context, attrs)}) {
            // Scaling twice would give 80 and 40; the tolerance only absorbs float rounding, and
            // each of the four views must contain inner text and icon views with these ids.
            assertEquals(40f, ((TextView) view.findViewById(R.id.content_border_listing_edit_text)).getTextSize(), 0.01f);
            assertEquals(20f, ((TextView) view.findViewById(R.id.content_border_listing_icon)).getTextSize(), 0.01f);
        }
    }

    @Test
    public void fancyListAtItsEndDeliversTheExpandedRow() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuidebaseFancyListView list = new GuidebaseFancyListView(activity, null);
        // A height of 250 px shows two and a half of the 100 px rows, which sets up the offset
        // checked below.
        activity.setContentView(list, new ViewGroup.LayoutParams(100, 250));
        // With no divider, row n starts at 100 times n, so the ten rows are 1000 px tall.
        list.setDividerHeight(0);
        final List<Integer> expanded = new ArrayList<>();
        list.addGuidebaseFancyListListener(new GuidebaseFancyListView.GuidebaseFancyListListener() {
            @Override
            public void onViewExpanding(View view, int position) {
            }

            @Override
            public void onViewExpanded(int position) {
                expanded.add(position);
            }
        });
        // Ten null items; getView ignores them and returns a plain 100 by 100 view.
        list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[10]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(activity);
                row.setLayoutParams(new AbsListView.LayoutParams(100, 100));
                return row;
            }
        });
        // Selecting the last row scrolls to the end: 1000 px of rows end at the 250 px bottom, so
        // rows 7, 8 and 9 show, with row 7's top at 700 − 750 = −50.
        list.setSelection(9);
        // Runs the queued layout so the children exist before getChildAt.
        ShadowLooper.idleMainLooper();
        assertEquals(-50, list.getChildAt(0).getTop());
        // Called directly to signal that scrolling stopped; the listener then reports row 8, the
        // first row fully in view (50 to 150).
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(Arrays.asList(8), expanded);
    }

    private static void type(Activity activity, int field, String text) {
        // The field id names a compound view; the EditText sits inside it.
        EditText edit = (EditText) activity.findViewById(field).findViewById(R.id.content_border_listing_edit_text);
        // Fails early if this user's panel has the field disabled, rather than setting text a user
        // could not type.
        assertTrue(edit.isEnabled());
        edit.setText(text);
    }

    /**
     * Clicks a button on the most recent dialog, which must be a support AlertDialog; callers use
     * it right after the click that opens the dialog.
     */
    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }
}
