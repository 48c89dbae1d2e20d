/*
 * Answers two GET routes from store.places. Autocomplete lists the places whose "city, country"
 * contains the input. Geocode gives one country result when the address equals a country name, and
 * otherwise gives each place whose "city, country" starts with it.
 */
package com.welmedor.android.guidebase.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Locale;

import static com.welmedor.android.guidebase.backend.BackendServer.ApiError;
import static com.welmedor.android.guidebase.backend.BackendServer.obj;

/** Google Places Autocomplete and Geocoding JSON answers over the reference places (stubs/backend/data/places.json). */
class GooglePlaces {

    static void register(BackendServer server, Store store) {
        server.on("GET", "google/place/autocomplete/json", false, c -> {
            if (c.q("key") == null) throw new ApiError(403, "REQUEST_DENIED", "The provided API key is invalid");
            String term = c.q("input") == null ? "" : c.q("input").replace('+', ' ').trim().toLowerCase(Locale.ENGLISH);
            JsonArray predictions = new JsonArray();
            for (JsonElement e : store.places) {
                JsonObject p = e.getAsJsonObject();
                String description = p.get("city").getAsString() + ", " + p.get("country").getAsString();
                if (!term.isEmpty() && description.toLowerCase(Locale.ENGLISH).contains(term)) {
                    predictions.add(obj("description", description, "place_id", p.get("code").getAsString() + "-" + p.get("city").getAsString(),
                            "types", Arrays.asList("locality", "political", "geocode")));
                }
            }
            return obj("predictions", predictions, "status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        });
        // Google's Geocoding API answers REQUEST_DENIED when no key is given, but this route never
        // checks for one.
        server.on("GET", "google/geocode/json", false, c -> {
            String term = c.q("address") == null ? "" : c.q("address").replace('+', ' ').trim().toLowerCase(Locale.ENGLISH); // the app sends it form-encoded
            JsonArray results = new JsonArray();
            for (JsonElement e : store.places) {
                JsonObject p = e.getAsJsonObject();
                String country = p.get("country").getAsString();
                if (country.toLowerCase(Locale.ENGLISH).equals(term) && results.size() == 0) {
                    results.add(result(country, p, obj("long_name", country, "short_name", p.get("code"), "types", Arrays.asList("country", "political"))));
                }
            }
            boolean countryOnly = results.size() > 0;
            for (JsonElement e : store.places) {
                JsonObject p = e.getAsJsonObject();
                String address = p.get("city").getAsString() + ", " + p.get("country").getAsString();
                if (!countryOnly && !term.isEmpty() && address.toLowerCase(Locale.ENGLISH).startsWith(term)) {
                    results.add(result(address, p, obj("long_name", p.get("city"), "short_name", p.get("city"), "types", Arrays.asList("locality", "political")),
                            obj("long_name", p.get("country"), "short_name", p.get("code"), "types", Arrays.asList("country", "political"))));
                }
            }
            return obj("results", results, "status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        });
    }

    private static JsonObject result(String address, JsonObject place, JsonObject... components) {
        return obj("formatted_address", address, "address_components", components,
                "geometry", obj("location", obj("lat", place.get("lat"), "lng", place.get("lng"))));
    }
}
