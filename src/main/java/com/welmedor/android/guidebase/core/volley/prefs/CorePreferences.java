/*
 * Reads and writes session tokens and user settings in one private SharedPreferences file, through
 * static methods that each take a Context. Values are stored as simple types, except currencies,
 * which are stored as Gson JSON strings and read back the same way. Writes use apply, which
 * updates the in-memory values at once and saves to disk in the background. A read right after a
 * write therefore already sees the new value.
 */
package com.welmedor.android.guidebase.core.volley.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.welmedor.android.guidebase.model.entities.rest.AccessTokenResponseModel;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.model.entities.rest.CurrencyWrapper;

/**
 * Session and user settings kept in the app's SharedPreferences.
 */
public class CorePreferences {

    /**
     * The file name and the key strings below are the names used on disk. Renaming any of them
     * makes values saved under the old name unreachable.
     */
    private static final String PREFS_NAME = "guidebase_core_prefs";

    private static final String KEY_ACCESS_TOKEN = "key_backend_access_token";
    private static final String KEY_REFRESH_TOKEN = "key_backend_refresh_token";
    private static final String KEY_ACCESS_TOKEN_EXPIRE = "key_backend_access_token_expire";
    private static final String KEY_FACEBOOK_TOKEN = "key_facebook_access_token";
    private static final String KEY_DEFAULT_CURRENCY = "key_default_currency";
    private static final String KEY_CURRENCIES = "key_currencies";
    private static final String KEY_DEVICE_TOKEN = "key_device_token";
    private static final String KEY_SHOW_ONLY_VERIFIED = "key_show_only_verified_guides";
    private static final String KEY_CHAT_CHANNEL = "key_user_chat_channel";
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_LISTING_CHANGED = "key_listing_changed";

    private static final Gson sGson = new Gson();

    /**
     * Looked up on every call rather than kept in a field, so the class holds no Context.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null until setBackendAccessInformation has run, and again after
     * resetBackendAccessInformation.
     */
    public static String getBackendAccessToken(Context context) {
        return getPrefs(context).getString(KEY_ACCESS_TOKEN, null);
    }

    public static String getBackendRefreshToken(Context context) {
        return getPrefs(context).getString(KEY_REFRESH_TOKEN, null);
    }

    /** Absolute time (epoch millis) at which the access token expires. */
    public static long getBackendAccessTokenExpireInMillis(Context context) {
        // Returns 0 when nothing is stored, which is a time already in the past.
        return getPrefs(context).getLong(KEY_ACCESS_TOKEN_EXPIRE, 0);
    }

    /**
     * expires_in is a count of seconds: with expires_in 3600 the stored expiry is the current time
     * plus 3,600,000 ms. All three values go into one edit, so they are saved together.
     */
    public static void setBackendAccessInformation(Context context, AccessTokenResponseModel model) {
        getPrefs(context).edit()
                .putString(KEY_ACCESS_TOKEN, model.getAccessToken())
                .putString(KEY_REFRESH_TOKEN, model.getRefreshToken())
                .putLong(KEY_ACCESS_TOKEN_EXPIRE, System.currentTimeMillis() + model.getExpiresIn() * 1000)
                .apply();
    }

    /**
     * Clears only the two tokens and the expiry. Every other setting, including the device token
     * and the user id, is kept.
     */
    public static void resetBackendAccessInformation(Context context) {
        getPrefs(context).edit()
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_REFRESH_TOKEN)
                .remove(KEY_ACCESS_TOKEN_EXPIRE)
                .apply();
    }

    public static void setFacebookAccessToken(Context context, String token) {
        getPrefs(context).edit().putString(KEY_FACEBOOK_TOKEN, token).apply();
    }

    public static Currency getDefaultCurrency(Context context) {
        final String json = getPrefs(context).getString(KEY_DEFAULT_CURRENCY, null);
        // Returns null when nothing was saved; otherwise it parses the JSON written by
        // saveDefaultCurrency back into a Currency.
        return json == null ? null : sGson.fromJson(json, Currency.class);
    }

    public static void saveDefaultCurrency(Context context, Currency currency) {
        getPrefs(context).edit().putString(KEY_DEFAULT_CURRENCY, sGson.toJson(currency)).apply();
    }

    /** Stores the currencies the backend offers. */
    public static void setCurrency(Context context, CurrencyWrapper currencies) {
        // The whole wrapper is kept as one JSON string.
        getPrefs(context).edit().putString(KEY_CURRENCIES, sGson.toJson(currencies)).apply();
    }

    public static String getDeviceToken(Context context) {
        return getPrefs(context).getString(KEY_DEVICE_TOKEN, null);
    }

    public static void saveDeviceToken(Context context, String token) {
        getPrefs(context).edit().putString(KEY_DEVICE_TOKEN, token).apply();
    }

    public static boolean getShowOnlyVerifiedGuides(Context context) {
        // Returns false until a value is saved.
        return getPrefs(context).getBoolean(KEY_SHOW_ONLY_VERIFIED, false);
    }

    public static void saveShowOnlyVerifiedGuides(Context context, boolean showOnlyVerified) {
        getPrefs(context).edit().putBoolean(KEY_SHOW_ONLY_VERIFIED, showOnlyVerified).apply();
    }

    public static String getUserChatChannel(Context context) {
        return getPrefs(context).getString(KEY_CHAT_CHANNEL, null);
    }

    public static void setChatChannel(Context context, String channel) {
        getPrefs(context).edit().putString(KEY_CHAT_CHANNEL, channel).apply();
    }

    public static int getUserId(Context context) {
        // The id is saved as a long and returned cast to an int. Returns -1 when no id has been
        // stored.
        return (int) getPrefs(context).getLong(KEY_USER_ID, -1);
    }

    public static void setUserId(Context context, long userId) {
        getPrefs(context).edit().putLong(KEY_USER_ID, userId).apply();
    }

    public static boolean hasListingChanged(Context context) {
        // Returns false until set, and stays true until setListingChanged(false) is called.
        return getPrefs(context).getBoolean(KEY_LISTING_CHANGED, false);
    }

    public static void setListingChanged(Context context, boolean changed) {
        getPrefs(context).edit().putBoolean(KEY_LISTING_CHANGED, changed).apply();
    }
}
