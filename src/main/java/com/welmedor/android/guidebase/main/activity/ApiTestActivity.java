/*
 * Builds a scrollable text screen in code and exercises Ballista requests, appending each response
 * or error to that text. onCreate sends a fixed listing right away, then posts six delayed steps
 * three seconds apart on the text view, of which steps three to five run the map, guide-trip and
 * cluster searches. Each search callback follows the same display rule: the response's toString is
 * cut to MAX_LENGHT characters and followed by two line separators. The other request helpers keep
 * the same shape, and the listing helpers ignore their results.
 */
package com.welmedor.android.guidebase.main.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.common.utils.ResourceUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.model.entities.rest.booking.BookableEvent;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingDataResponse;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideAvailability;
import com.welmedor.android.guidebase.model.entities.rest.search.MapsData;

import java.util.ArrayList;
import java.util.List;

public class ApiTestActivity extends BaseActivity {

    /**
     * Character cap on each displayed response; for example a 400-character toString shows only
     * its first 150 characters, while 150 or fewer show in full.
     */
    private static final int MAX_LENGHT = 150;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView textView = new TextView(this);
        // 15 dp converted to pixels for the current screen density, used for all four paddings.
        int dp15 = (int) ResourceUtils.dpToPx(this, 15);
        textView.setPadding(dp15, dp15, dp15, dp15);
        textView.setTextSize(13.5f);
        // Adds 1 pixel and a 1.35 multiplier to each line height so the dumped object text stays
        // readable.
        textView.setLineSpacing(1f, 1.35f);
        textView.setTextColor(getResources().getColor(R.color.mineShaft));
        textView.setBackgroundColor(getResources().getColor(R.color.white));

        // The ScrollView lets output that grows past the screen height still be read.
        ScrollView frame = new ScrollView(this);
        frame.addView(textView);
        setContentView(frame);

        textView.setText("");

        // Sent immediately, before any delayed step; its result is not shown.
        addListing();
        // Step i runs after i * 3000 ms, so the delays are 0, 3000, up to 15000 ms; steps 0 to 2
        // match no case, which puts the first search at 9000 ms, then 12000 and 15000.
        for (int i = 0; i < 6; i++) {
            final int step = i;
            // Posting on the view queues each step on the UI thread's message queue.
            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (step) {
                        case 3:
                            searchMapAsync(textView);
                            break;
                        case 4:
                            searchGuideTrips(textView);
                            break;
                        case 5:
                            searchClusterData(textView);
                            break;
                    }
                }
            }, i * 3000);
        }
    }

    private void requestActivities(final TextView textView) {
        Ballista.getInstance(this).requestActivities(new ResponseListener<List<SportActivity>>() {
            @Override
            public void onResponse(List<SportActivity> data) {
                // The toString of the whole list is truncated before display, and the two
                // separators leave a blank line before the next entry.
                String s = data.toString();
                textView.append((s.length() > MAX_LENGHT) ? s.substring(0, MAX_LENGHT) : s);
                // System line.separator gives the platform newline, which is \n on Android.
                textView.append(System.getProperty("line.separator"));
                textView.append(System.getProperty("line.separator"));
            }

            @Override
            public void onError(Object error) {
                // The error is cast to VolleyError to read its message, and the message is labeled
                // with the request name so interleaved output can be told apart.
                textView.append("Ballista.getInstance(this).requestActivities error " + ((VolleyError) error).getMessage());
                textView.append(System.getProperty("line.separator"));
                textView.append(System.getProperty("line.separator"));
            }
        });
    }

    /**
     * Same display pattern as requestActivities, typed for Currency lists.
     */
    private void requestCurrencies(final TextView textView) {
        Ballista.getInstance(this).requestCurrencies(new ResponseListener<List<Currency>>() {
            @Override
            public void onResponse(List<Currency> data) {
                String s = data.toString();
                textView.append((s.length() > MAX_LENGHT) ? s.substring(0, MAX_LENGHT) : s);
                textView.append(System.getProperty("line.separator"));
                textView.append(System.getProperty("line.separator"));
            }

            @Override
            public void onError(Object error) {
                textView.append("Ballista.getInstance(this).requestCurrencies error " + ((VolleyError) error).getMessage());
                textView.append(System.getProperty("line.separator"));
                textView.append(System.getProperty("line.separator"));
            }
        });
    }

    private void searchMapAsync(final TextView textView) {
        // Fixed literal arguments with nulls in the last four positions; the result list is
        // displayed like the other requests.
        Ballista.getInstance(this).searchMapAsync("45.8128531,15.9693134", "30", "48,15", "45,14", "8", null, null, null, null,
                new ResponseListener<List<MapsData>>() {
                    @Override
                    public void onResponse(List<MapsData> data) {
                        String s = data.toString();
                        textView.append((s.length() > MAX_LENGHT) ? s.substring(0, MAX_LENGHT) : s);
                        textView.append(System.getProperty("line.separator"));
                        textView.append(System.getProperty("line.separator"));
                    }

                    @Override
                    public void onError(Object error) {
                        textView.append("Ballista.getInstance(this).searchMapAsync error " + ((VolleyError) error).getMessage());
                        textView.append(System.getProperty("line.separator"));
                        textView.append(System.getProperty("line.separator"));
                    }
                });
    }

    private void searchGuideTrips(final TextView textView) {
        // Two literal arguments followed by three nulls; the results are GuideAvailability entries
        // shown truncated.
        Ballista.getInstance(this).searchGuideTrips("45.7980946,15.9812021", "10", null, null, null,
                new ResponseListener<List<GuideAvailability>>() {
                    @Override
                    public void onResponse(List<GuideAvailability> data) {
                        String s = data.toString();
                        textView.append((s.length() > MAX_LENGHT) ? s.substring(0, MAX_LENGHT) : s);
                        textView.append(System.getProperty("line.separator"));
                        textView.append(System.getProperty("line.separator"));
                    }

                    @Override
                    public void onError(Object error) {
                        textView.append("Ballista.getInstance(this).searchGuideTrips error " + ((VolleyError) error).getMessage());
                        textView.append(System.getProperty("line.separator"));
                        textView.append(System.getProperty("line.separator"));
                    }
                });
    }

    private void searchClusterData(final TextView textView) {
        // Same leading literals as searchMapAsync except the fifth, plus an extra literal sixth
        // argument; its response type matches searchGuideTrips.
        Ballista.getInstance(this).searchClusterData("45.8128531,15.9693134", "30", "48,15", "45,14", "16", "0101000020E6100000CBB4CEDA19AD46400FF2EB9D8CBB2C40", null, null, null, null,
                new ResponseListener<List<GuideAvailability>>() {
                    @Override
                    public void onResponse(List<GuideAvailability> data) {
                        String s = data.toString();
                        textView.append((s.length() > MAX_LENGHT) ? s.substring(0, MAX_LENGHT) : s);
                        textView.append(System.getProperty("line.separator"));
                        textView.append(System.getProperty("line.separator"));
                    }

                    @Override
                    public void onError(Object error) {
                        textView.append("Ballista.getInstance(this).searchClusterData error " + ((VolleyError) error).getMessage());
                        textView.append(System.getProperty("line.separator"));
                        textView.append(System.getProperty("line.separator"));
                    }
                });
    }

    private void addListing() {
        // Builds a fixed sample event with one activity, date strings, radius, daily rate,
        // location and currency before posting it.
        BookableEvent ev = new BookableEvent();

        List<SportActivity> activitiesIds = new ArrayList<>();
        activitiesIds.add(new SportActivity(1, "blabla"));

        ev.setTitle("Title 123");
        ev.setStartDate("2015-06-06");
        ev.setEndDate("2015-06-09");
        ev.setDescription("My description -- gdfn sgfds gkfdgkfdkgkfdg nfd bvcxb");
        ev.setActivities(activitiesIds);
        ev.setRadius(100.0f);
        ev.setDailyRate(90.0f);
        ev.setLocation("Boston, MA");

        // The currency is passed as a string, not a number.
        ev.setCurrency("2");

        // Both callbacks are empty, so success or failure of the listing leaves the screen
        // unchanged.
        Ballista.getInstance(this).addListing(ev, new ResponseListener<ListingDataResponse>() {
            @Override
            public void onResponse(ListingDataResponse data) {

            }

            @Override
            public void onError(Object error) {

            }
        });
    }

    /**
     * Fetches one listing by id; the isTrip flag is forwarded to Ballista unchanged and the
     * response is discarded.
     */
    private void requestListingData(@NonNull String listingId, boolean isTrip) {
        Ballista.getInstance(this).requestListingData(listingId, isTrip, new ResponseListener<ListingData>() {
            @Override
            public void onResponse(ListingData data) {

            }

            @Override
            public void onError(Object error) {

            }
        });
    }

    /**
     * Fetches a user's listings by id with empty callbacks, so nothing is displayed.
     */
    private void requestUserListings(@NonNull String userId) {
        Ballista.getInstance(this).requestUserListings(userId, new ResponseListener<List<ListingData>>() {
            @Override
            public void onResponse(List<ListingData> data) {

            }

            @Override
            public void onError(Object error) {

            }
        });
    }
}
