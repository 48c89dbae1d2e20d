package com.welmedor.android.guidebase.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.welmedor.android.guidebase.backend.BackendServer.obj;

/** In-memory state of the backend replacement and its JSON renderings (shapes of the app's Gson models). */
public class Store {

    static final String IMAGE_PATH = "http://localhost:8089/images/";
    static final long TOKEN_LIFETIME_S = 3600;

    public static class User {
        public long id;
        public String type, email, password, first, last, about, certification, location, fbToken, guideType;
        public String connection = "normal", avatar, nativeLang, taxNumber, notifyEmail, phone;
        public List<Integer> activities = new ArrayList<>();
        public List<String> languages = new ArrayList<>();
        public int verified, level, currency = 1;
        public boolean seo = true, emailConfirmed, bookingPush = true, bookingEmail = true, bookingSms, chatPush = true, pending;
        public JsonObject verification = new JsonObject();
        public Long submitTime, updateTime, optSubmitTime, optUpdateTime;
        public long paidOut;
    }

    public static class Route {
        public long id, owner;
        public String type, name, description, location, city, country, dateFrom, dateTo;
        public double lat = Double.NaN, lng = Double.NaN;
        public int radius, dailyRate, packagePrice, places, currency = 1;
        public List<Integer> activities = new ArrayList<>();
        public List<String> packageList = new ArrayList<>();
        public Map<Integer, String> images = new LinkedHashMap<>();
        public boolean active = true;
    }

    public static class Msg {
        public int type;
        public long created, from;
        public String text, price;
    }

    public static class Chat {
        public long id, route, explorer, guide;
        public int status, type, people, currency = 1;
        public long price, card;
        public String dateFrom, dateTo, location;
        public List<Integer> activities = new ArrayList<>();
        public List<Msg> messages = new ArrayList<>();
        public Map<Long, Integer> seen = new HashMap<>();
    }

    public static class Review {
        public long from, to, chat, time;
        public int rating;
        public String comment;
    }

    public static class Card {
        public long id, owner;
        public String number, expire, status = "UNUSED";
    }

    public static class Bank {
        public long id, owner;
        public String iban, bic;
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Route> routes = new LinkedHashMap<>();
    public final Map<Long, Chat> chats = new LinkedHashMap<>();
    public final List<Review> reviews = new ArrayList<>();
    public final Map<Long, Card> cards = new LinkedHashMap<>();
    public final Map<Long, Bank> banks = new LinkedHashMap<>();
    public final Map<String, byte[]> images = new HashMap<>();
    public final Map<String, Long> devices = new HashMap<>();
    public final List<JsonObject> abuseReports = new ArrayList<>();
    public final List<String> sentMails = new ArrayList<>();
    final Map<String, Object[]> accessTokens = new HashMap<>();
    final Map<String, Long> refreshTokens = new HashMap<>();
    private long mSeq;

    final JsonArray activities = read("stubs/backend/data/activities.json").getAsJsonArray();
    final JsonArray currencies = read("stubs/backend/data/currencies.json").getAsJsonArray();
    final JsonArray places = read("stubs/backend/data/places.json").getAsJsonArray();
    final JsonObject languageNames = read("src/main/assets/lang/languages.json").getAsJsonObject();
    final JsonArray nationalities = read("src/main/assets/nationalities/nationalities.json").getAsJsonArray();

    static JsonElement read(String path) {
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Reference data missing: " + path, e);
        }
    }

    void clear() {
        users.clear(); routes.clear(); chats.clear(); reviews.clear(); cards.clear(); banks.clear(); images.clear();
        devices.clear(); abuseReports.clear(); sentMails.clear(); accessTokens.clear(); refreshTokens.clear();
        mSeq = 0;
    }

    long nextId() {
        return ++mSeq;
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    // ---- users and tokens

    User newUser(String type, String email, String password, String first, String last) {
        User u = new User();
        u.id = nextId();
        u.type = type;
        u.email = email;
        u.password = password;
        u.first = first;
        u.last = last;
        u.notifyEmail = email;
        users.put(u.id, u);
        return u;
    }

    User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    User byFacebook(String token) {
        for (User u : users.values()) {
            if (token != null && token.equals(u.fbToken)) return u;
        }
        return null;
    }

    JsonObject issueTokens(User u) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Object[]{u.id, System.currentTimeMillis() + TOKEN_LIFETIME_S * 1000});
        refreshTokens.put(refresh, u.id);
        return obj("access_token", access, "token_type", "Bearer", "expires_in", TOKEN_LIFETIME_S, "refresh_token", refresh);
    }

    User userForToken(String token) {
        Object[] t = token == null ? null : accessTokens.get(token);
        return t == null || (Long) t[1] < System.currentTimeMillis() ? null : users.get((Long) t[0]);
    }

    static String channel(User u) {
        return "user-" + u.id;
    }

    // ---- reference data

    JsonObject activity(int id) {
        for (JsonElement e : activities) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return obj("id", id, "name", "Activity " + id);
    }

    JsonArray activityList(List<Integer> ids) {
        JsonArray a = new JsonArray();
        for (int id : ids) a.add(activity(id));
        return a;
    }

    JsonObject currency(int id) {
        for (JsonElement e : currencies) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return currencies.get(0).getAsJsonObject();
    }

    JsonObject currencyInfo(int id) {
        JsonObject c = currency(id);
        return obj("id", c.get("id"), "short_name", c.get("short_name"), "symbol", c.get("char_name"));
    }

    /** The reference place a free-text location names ("Innsbruck", "Innsbruck, Austria"), or null. */
    JsonObject place(String text) {
        if (text == null) return null;
        String t = text.trim().toLowerCase(Locale.ENGLISH);
        for (JsonElement e : places) {
            String city = e.getAsJsonObject().get("city").getAsString().toLowerCase(Locale.ENGLISH);
            if (t.equals(city) || t.startsWith(city + ",") || t.startsWith(city + " ")) return e.getAsJsonObject();
        }
        return null;
    }

    void locate(Route r) {
        JsonObject p = place(r.location);
        r.city = p != null ? p.get("city").getAsString() : r.location;
        r.country = p != null ? p.get("country").getAsString() : "";
        r.lat = p != null ? p.get("lat").getAsDouble() : Double.NaN;
        r.lng = p != null ? p.get("lng").getAsDouble() : Double.NaN;
    }

    String saveImage(byte[] bytes, String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String name = "img" + nextId() + (dot >= 0 ? fileName.substring(dot) : ".jpg");
        images.put(name, bytes);
        return name;
    }

    // ---- derived figures

    float rating(long userId) {
        int sum = 0, n = 0;
        for (Review r : reviews) {
            if (r.to == userId) { sum += r.rating; n++; }
        }
        return n == 0 ? 0 : (float) sum / n;
    }

    int reviewCount(long userId) {
        int n = 0;
        for (Review r : reviews) if (r.to == userId) n++;
        return n;
    }

    Chat refresh(Chat c) {
        if (c.status == 12 && c.dateTo != null && c.dateTo.compareTo(today()) < 0) c.status = 13;
        return c;
    }

    static boolean booked(Chat c) {
        return c.status == 12 || c.status == 13;
    }

    int bookings(long userId) {
        int n = 0;
        for (Chat c : chats.values()) if ((c.guide == userId || c.explorer == userId) && booked(refresh(c))) n++;
        return n;
    }

    float replyRate(long userId) {
        int all = 0, answered = 0;
        for (Chat c : chats.values()) {
            if (c.guide != userId) continue;
            all++;
            for (Msg m : c.messages) if (m.from == userId) { answered++; break; }
        }
        return all == 0 ? 0 : (float) answered / all;
    }

    int unread(Chat c, long userId) {
        int seen = c.seen.containsKey(userId) ? c.seen.get(userId) : 0, n = 0;
        for (int i = seen; i < c.messages.size(); i++) if (c.messages.get(i).from != userId) n++;
        return n;
    }

    long earnings(long userId, boolean finished) {
        long sum = 0;
        for (Chat c : chats.values()) if (c.guide == userId && refresh(c).status == (finished ? 13 : 12)) sum += c.price;
        return sum;
    }

    long balance(User u) {
        return earnings(u.id, true) - u.paidOut;
    }

    int taken(Route r) {
        int n = 0;
        for (Chat c : chats.values()) if (c.route == r.id && booked(refresh(c))) n += c.people;
        return n;
    }

    // ---- renderings

    JsonObject avatar(String image) {
        return image == null ? null : obj("name", image, "path", IMAGE_PATH, "thumb", "", "data", image);
    }

    JsonObject hometown(String location) {
        if (location == null) return null;
        JsonObject p = place(location);
        return p != null ? obj("name", p.get("city"), "country", p.get("country")) : obj("name", location, "country", "");
    }

    JsonArray languages(User u) {
        JsonArray a = new JsonArray();
        for (String code : u.languages) {
            JsonElement l = languageNames.get(code);
            a.add(obj("name", l != null ? l.getAsJsonObject().get("name") : code, "short_name", code, "default", code.equals(u.nativeLang)));
        }
        return a;
    }

    static String age(String birthday) {
        if (birthday == null || birthday.length() < 10) return null;
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
        String md = new SimpleDateFormat("MM-dd", Locale.ENGLISH).format(now.getTime());
        return String.valueOf(md.compareTo(birthday.substring(5)) < 0 ? years - 1 : years);
    }

    JsonObject user(User u, boolean me, boolean withRoutes) {
        JsonElement birthday = u.verification.has("birthday") ? u.verification.getAsJsonObject("birthday").get("data") : null;
        String bd = birthday == null ? null : birthday.getAsString();
        int unreadChats = 0;
        for (Chat c : chats.values()) if ((c.guide == u.id || c.explorer == u.id) && unread(c, u.id) > 0) unreadChats++;
        JsonObject o = obj("id", u.id, "type", u.type, "firstname", u.first, "lastname", u.last, "avatar", avatar(u.avatar),
                "about", u.about, "certification", u.certification, "birthday", bd, "age", age(bd),
                "hometown", hometown(u.location), "activities", activityList(u.activities), "languages", languages(u),
                "reviews", rating(u.id), "reviews_number", reviewCount(u.id), "booking", bookings(u.id),
                "reply_rate", replyRate(u.id), "guide_type", u.guideType, "verified", u.verified, "currency", u.currency,
                "unread", unreadChats, "channel", obj("data", obj("name", channel(u))));
        if (me) o.add("chats", obj("data", conversations(u)));
        if (withRoutes) o.add("routes", obj("data", routesOf(u.id)));
        return o;
    }

    JsonObject guideShort(long userId) {
        User g = users.get(userId);
        JsonObject a = avatar(g.avatar);
        return obj("id", g.id, "name", g.first, "rating", rating(g.id), "image", a == null ? null : IMAGE_PATH + g.avatar,
                "thumbnail", a == null ? null : IMAGE_PATH + g.avatar, "verified", g.verified);
    }

    JsonObject images(Route r) {
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, String> e : r.images.entrySet()) a.add(obj("id", e.getKey(), "name", e.getValue()));
        return obj("path", IMAGE_PATH, "data", a);
    }

    JsonObject location(Route r) {
        return obj("coordinates", Double.isNaN(r.lat) ? null : new double[]{r.lng, r.lat}, "place", obj("city", r.city, "country", r.country));
    }

    JsonObject route(Route r) {
        return obj("id", r.id, "type", r.type, "name", r.name, "description", r.description, "location", location(r),
                "date_from", r.dateFrom, "date_to", r.dateTo, "activities", activityList(r.activities),
                "currency", currencyInfo(r.currency), "places", r.places, "taken", taken(r), "active", r.active ? "1" : "0",
                "package_price", r.packagePrice, "images", images(r), "radius", r.radius, "daily_rate", String.valueOf(r.dailyRate),
                "package_list", r.packageList, "guide", guideShort(r.owner));
    }

    JsonArray routesOf(long userId) {
        JsonArray a = new JsonArray();
        for (Route r : routes.values()) if (r.owner == userId) a.add(route(r));
        return a;
    }

    JsonObject availability(Route r, double distance) {
        JsonArray names = new JsonArray();
        for (int id : r.activities) names.add(activity(id).get("name"));
        return obj("id", r.id, "name", r.name, "location", location(r), "activities", names, "date_from", r.dateFrom,
                "date_to", r.dateTo, "price", "trip".equals(r.type) ? r.packagePrice : r.dailyRate,
                "currency", currencyInfo(r.currency), "distance", (float) distance, "guide", guideShort(r.owner), "images", images(r));
    }

    JsonObject convUser(long userId) {
        User u = users.get(userId);
        return obj("id", u.id, "first_name", u.first, "last_name", u.last, "avatar", avatar(u.avatar),
                "reviews", rating(u.id), "verified", u.verified);
    }

    JsonObject conversation(Chat c, User u) {
        Msg last = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
        return obj("id", c.id, "name", routes.containsKey(c.route) ? routes.get(c.route).name : "", "owner", convUser(c.guide),
                "explorer", convUser(c.explorer), "last_message", last == null ? "" : last.text,
                "last_message_date", last == null ? 0 : last.created, "status", refresh(c).status, "unread", unread(c, u.id));
    }

    JsonArray conversations(User u) {
        JsonArray a = new JsonArray();
        for (Chat c : chats.values()) if (c.guide == u.id || c.explorer == u.id) a.add(conversation(c, u));
        return a;
    }

    JsonObject message(Msg m) {
        return obj("type", m.type, "created_at", m.created, "user_from_id", m.from,
                "msg", obj("data", m.text, "price", m.price, "type", m.type));
    }

    JsonObject chatHistory(Chat c, User u) {
        JsonArray msgs = new JsonArray();
        for (Msg m : c.messages) msgs.add(message(m));
        JsonObject review = null;
        for (Review r : reviews) if (r.chat == c.id && r.from == u.id) review = obj("rating", r.rating, "comment", r.comment);
        return obj("id", c.id, "type", obj("code", c.type, "name", c.type == 2 ? "trip" : "listing"), "status", refresh(c).status,
                "owner", convUser(c.guide), "explorer", convUser(c.explorer), "route_id", c.route, "date_from", c.dateFrom,
                "date_to", c.dateTo, "location", c.location, "activities", activityList(c.activities),
                "number_of_people", c.people, "price", String.valueOf(c.price), "currency", currencyInfo(c.currency),
                "message_history", msgs, "review", review);
    }

    JsonObject review(Review r) {
        User u = users.get(r.from);
        return obj("user", obj("first_name", u.first, "last_name", u.last, "avatar", avatar(u.avatar)), "comment", r.comment,
                "rating", r.rating, "time", obj("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                        .format(new Date(r.time * 1000)), "timezone", "UTC"));
    }
}
