// Stand-in for the phone's geocoding service behind android.location.Geocoder: a Robolectric shadow,
// registered for every run in src/test/resources/robolectric.properties. It answers a place name from
// the places that the backend replacement's place autocomplete serves (stubs/backend/data/places.json).
import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class PhoneGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /** The places whose "city, country" starts with the name, at most maxResults. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        String name = locationName.trim().toLowerCase(Locale.ENGLISH);
        List<Address> addresses = new ArrayList<>();
        String places = new String(Files.readAllBytes(Paths.get("stubs/backend/data/places.json")), StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(places).getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            String city = p.get("city").getAsString();
            String country = p.get("country").getAsString();
            if (addresses.size() < maxResults && (city + ", " + country).toLowerCase(Locale.ENGLISH).startsWith(name)) {
                Address address = new Address(Locale.getDefault());
                address.setLocality(city);
                address.setCountryName(country);
                address.setLatitude(p.get("lat").getAsDouble());
                address.setLongitude(p.get("lng").getAsDouble());
                addresses.add(address);
            }
        }
        return addresses;
    }
}
