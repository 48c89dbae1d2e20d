/*
 * Turns model values into display text for views: activity lists become short labels, prices
 * stored in cents become two-decimal amounts, and places, dates, names and card or IBAN numbers
 * become short strings. Every method is static and keeps no state. Activity names come from
 * SportActivitiesUtils and dates from DateTimeUtils. Most methods return an empty string for null
 * or empty input instead of throwing. updateActivitiesLabel is the one method that writes into a
 * view rather than returning text.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.utils.DateTimeUtils;
import com.welmedor.android.guidebase.common.utils.SportActivitiesUtils;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ConversationUser;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingLocation;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingPlace;
import com.welmedor.android.guidebase.model.entities.rest.search.CurrencyInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewUtils {

    /**
     * Sets the label's text and colour from the list, and does nothing if the view or the list is
     * null. An empty list shows the plain activities string. One or two activities are joined with
     * commas. More than two show the first two names plus a count of the rest, through the
     * selected_activities format.
     */
    public static void updateActivitiesLabel(BorderIconTextView mTextView, boolean isWhite, ArrayList<SportActivity> activities) {
        if (mTextView != null && activities != null) {
            Resources mResources = mTextView.getResources();
            int count = activities.size();
            if (count == 0) {
                mTextView.setText(R.string.activities);
                if (isWhite) {
                    mTextView.setTextColor(mResources.getColor(R.color.guide_details_gray));
                } else {
                    mTextView.setTextColor(mResources.getColor(R.color.silverChalice));
                }
            } else {
                StringBuilder sb;
                // Example: five activities pass the first two names and the number 3 as the format
                // arguments.
                if (count > 2) {
                    sb = new StringBuilder();
                    for (SportActivity s : activities) {
                        // Stops once the third entry is reached, so only the first two names are
                        // appended.
                        if (activities.indexOf(s) == 2) {
                            break;
                        }
                        sb.append(SportActivitiesUtils.getActivityById(mTextView.getContext(), s.getId())).append(", ");
                    }
                    // Drops the trailing comma and space left by the loop; the list is not empty
                    // here, so the builder always holds at least those two characters.
                    sb = sb.delete(sb.length() - 2, sb.length());
                    if (isWhite) {
                        // For the white style, the two colour codes inside the HTML format string
                        // are both rewritten to one code before formatting, so the whole label
                        // renders in a single colour.
                        mTextView.setText(Html.fromHtml(String.format(mResources.getString(R.string.selected_activities)
                                .replaceAll("3C3C3C", "FFFFFF")
                                .replaceAll("AAAAAA", "FFFFFF"), sb.toString(), String.valueOf(count - 2))));
                        mTextView.setTextColor(mResources.getColor(R.color.white));
                    } else {
                        mTextView.setText(Html.fromHtml(String.format(mResources.getString(R.string.selected_activities), sb.toString(), String.valueOf(count - 2))));
                        mTextView.setTextColor(mResources.getColor(R.color.mineShaft));
                    }
                    sb.setLength(0);
                } else {
                    sb = new StringBuilder();
                    for (SportActivity s : activities) {
                        sb.append(SportActivitiesUtils.getActivityById(mTextView.getContext(), s.getId())).append(", ");
                    }
                    // Same trim as above; with one or two activities, the plain joined names
                    // become the text with no HTML.
                    sb = sb.delete(sb.length() - 2, sb.length());
                    mTextView.setText(sb.toString());
                    if (isWhite) {
                        mTextView.setTextColor(mResources.getColor(R.color.white));
                    } else {
                        mTextView.setTextColor(mResources.getColor(R.color.mineShaft));
                    }
                    sb.setLength(0);
                }
            }
        }
    }

    /**
     * Puts the separator only before the second and later names, so no trimming is needed. Null or
     * empty input gives an empty string.
     */
    public static String formatAllSportActivities(Context from, List<SportActivity> activities) {
        String s = "";
        if (activities != null && !activities.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (SportActivity activity : activities) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(SportActivitiesUtils.getActivityById(from, activity.getId()));
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Shows the first activity name and, if there are more, a count of the rest: three activities
     * give the first name followed by +2.
     */
    public static String formatSportActivities(Context from, List<SportActivity> activities) {
        return activities != null && !activities.isEmpty()
                ? ((activities.size() == 1) ? SportActivitiesUtils.getActivityById(from, activities.get(0).getId())
                    : String.format("%s +%d", SportActivitiesUtils.getActivityById(from, activities.get(0).getId()), activities.size() - 1))
                : "";
    }

    /**
     * Same rule as formatSportActivities, but the activities arrive as names and are formatted
     * through getFormattedActivityByName.
     */
    public static String formatActivities(Context from, List<String> activities) {
        return activities != null && !activities.isEmpty()
                ? ((activities.size() == 1) ? SportActivitiesUtils.getFormattedActivityByName(from, activities.get(0))
                    : String.format("%s +%d", SportActivitiesUtils.getFormattedActivityByName(from, activities.get(0)), activities.size() - 1))
                : "";
    }

    public static String formatListingLocation(ListingPlace location) {
        // City and country joined by a comma; a null city or country of a non-null place prints as
        // the text null through String.format.
        return (location == null) ? "" : String.format("%s, %s", location.getCity(), location.getCountry());
    }

    public static String formatListingLocation(ListingLocation location) {
        String s = "";
        if (location != null) {
            ListingPlace place = location.getPlace();
            // An empty string results when either the location or its place is null.
            s = place != null ? String.format("%s, %s", place.getCity(), place.getCountry()) : "";
        }
        return s;
    }

    /**
     * Returns the all-taken text when taken equals allPlaces; otherwise passes the free count and
     * the total, e.g. 3 taken of 10 gives 7 and 10.
     */
    public static String formatPlaces(Context from, int taken, int allPlaces) {
        // all places are taken in the activity
        if (taken == allPlaces) {
            return from.getString(R.string.all_places_are_taken);
        }

        // places available is (allPlaces - taken)
        int mPlacesAvailable = (taken == 0) ? allPlaces : allPlaces - taken;
        return from.getString(R.string.places_available, String.valueOf(mPlacesAvailable), String.valueOf(allPlaces));
    }

    /**
     * Treats the price as cents and formats it with two decimals. Commas become dots so
     * comma-decimal locales still show a dot, e.g. 1250 gives 12.50, followed by the symbol when a
     * currency is given.
     */
    public static String formatCurrency(float price, CurrencyInfo currencyInfo) {
        return (currencyInfo == null) ? String.format("%.2f", price / 100f).replaceAll(",", ".")
                : String.format("%.2f %s", price / 100f, currencyInfo.getSymbol()).replaceAll(",", ".");
    }

    public static String formatDayRate(String rate, CurrencyInfo currencyInfo) {
        String s = "";
        // A null or empty rate yields an empty string.
        if (!TextUtils.isEmpty(rate)) {
            float mPriceinCents = 0.0f;
            try {
                // Accepts a comma as the decimal separator; text that cannot be parsed leaves the
                // amount at 0, which shows as 0.00.
                mPriceinCents = Float.parseFloat(rate.replaceAll(",", "."));
            } catch (NumberFormatException e) {
            }
            // Without a currency only the amount is shown; with one, the symbol and a per-day
            // suffix follow, e.g. 4500 gives 45.00, the symbol and / Day.
            s = (currencyInfo == null) ? String.format("%.2f", mPriceinCents / 100).replaceAll(",", ".")
                    : String.format("%.2f %s / Day", mPriceinCents / 100, currencyInfo.getSymbol()).replaceAll(",", ".");
        }
        return s;
    }

    public static String formatName(ConversationUser mUser) {
        // A null user shows as Unknown; otherwise first and last name are joined with a space.
        return (mUser == null) ? "Unknown"
                : String.format("%s %s", mUser.getFirst_name(), mUser.getLast_name());
    }

    public static String formatTripDays(Context context, String dateFromString, String dateToString) {
        Date dateFrom = DateTimeUtils.stringToDate(dateFromString);
        Date dateTo = DateTimeUtils.stringToDate(dateToString);
        // The +1 makes the count include both end days, so a trip starting and ending on the same
        // date gives 1; a null context falls back to a fixed English format.
        int mDays = DateTimeUtils.getSignedDiffInDays(dateFrom, dateTo) + 1;
        return (context == null) ? String.format("%d Day Trip", mDays)
                : context.getString(R.string.day_trip, mDays);
    }

    /**
     * Parses a cents string into a unit amount, e.g. 1999 gives 19.99. Empty, unparseable, zero or
     * negative input gives 0.
     */
    public static float formatStringToFloat(String price) {
        float f = 0f;

        if (!TextUtils.isEmpty(price)) {
            float mPriceinCents = 0.0f;
            try {
                mPriceinCents = Float.parseFloat(price.replaceAll(",", "."));
            } catch (NumberFormatException e) {
            }
            if (mPriceinCents > 0f) {
                f = mPriceinCents / 100f;
            }
        }

        return f;
    }

    public static float formatLongToFloat(long price) {
        // Non-positive values give 0; others are divided by 100, so 250 becomes 2.5.
        return price > 0 ? (price / 100f) : 0f;
    }

    public static String formatDateRange(String dateFrom, String dateTo) {
        return String.format("%s - %s", DateTimeUtils.formatSearchDate(dateFrom), DateTimeUtils.formatSearchDate(dateTo));
    }

    public static String formatRadius(int radius) {
        return String.format("%dkm", radius);
    }

    /**
     * Shows only the last four characters behind a fixed grouped mask; null, empty or strings
     * shorter than five characters come back unchanged.
     */
    public static String formatCardNumber(String cardNumber) {
        if (!TextUtils.isEmpty(cardNumber)) {
            int lenght = cardNumber.length();
            if (lenght >= 5) {
                cardNumber = String.format("**** **** **** %s", cardNumber.substring(lenght - 4, cardNumber.length()));
            }
        }
        return cardNumber;
    }

    /**
     * Same masking rule as formatCardNumber, with one run of asterisks in front of the last four
     * characters.
     */
    public static String formatIban(String iban) {
        if (!TextUtils.isEmpty(iban)) {
            int lenght = iban.length();
            if (lenght >= 5) {
                iban = String.format("************%s", iban.substring(lenght - 4, iban.length()));
            }
        }
        return iban;
    }
}
