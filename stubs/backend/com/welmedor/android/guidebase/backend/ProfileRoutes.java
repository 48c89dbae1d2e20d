package com.welmedor.android.guidebase.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import static com.welmedor.android.guidebase.backend.BackendServer.ApiError;
import static com.welmedor.android.guidebase.backend.BackendServer.data;
import static com.welmedor.android.guidebase.backend.BackendServer.ints;
import static com.welmedor.android.guidebase.backend.BackendServer.obj;
import static com.welmedor.android.guidebase.backend.BackendServer.status;

/** Own and other profiles, routes and calendar of a user, reviews, abuse reports, catalogs and stored images. */
class ProfileRoutes {

    static void register(BackendServer server, Store store) {
        server.on("GET", "api/users/me", true, c -> data(store.user(c.user, true, "routes".equals(c.q("include")))));
        server.on("POST", "api/users/me", true, c -> {
            Store.User u = c.user;
            if (c.has("firstname")) u.first = c.str("firstname");
            if (c.has("lastname")) u.last = c.str("lastname");
            if (c.has("location")) u.location = c.str("location");
            if (c.has("about")) u.about = c.str("about");
            if (c.has("certification")) u.certification = c.str("certification");
            if (c.has("activities")) u.activities = ints(c.body.get("activities"));
            if (c.has("languages")) {
                JsonObject languages = c.body.getAsJsonObject("languages");
                u.nativeLang = languages.has("default") ? languages.get("default").getAsString() : u.nativeLang;
                u.languages.clear();
                if (languages.has("data")) {
                    for (JsonElement e : languages.getAsJsonArray("data")) {
                        if (!u.languages.contains(e.getAsString())) u.languages.add(e.getAsString());
                    }
                }
                if (u.nativeLang != null && !u.languages.contains(u.nativeLang)) u.languages.add(u.nativeLang);
            }
            if (c.files.containsKey("file")) u.avatar = store.saveImage(c.files.get("file"), c.fileNames.get("file"));
            return data(store.user(u, true, false));
        });
        server.on("GET", "api/users/{id}", true, c -> data(store.user(user(store, c.id(0)), false, "routes".equals(c.q("include")))));
        server.on("GET", "api/users/{id}/routes", true, c -> data(store.routesOf(user(store, c.id(0)).id)));
        server.on("GET", "api/users/{id}/calendar", true, c -> {
            long userId = user(store, c.id(0)).id;
            String from = c.q("date_from") != null ? c.q("date_from") : "0000-00-00", to = c.q("date_to") != null ? c.q("date_to") : "9999-99-99";
            JsonArray list = new JsonArray();
            for (Store.Route r : store.routes.values()) {
                if (r.owner == userId && overlaps(r.dateFrom, r.dateTo, from, to)) {
                    list.add(obj("id", r.id, "type", "trip".equals(r.type) ? 2 : 1, "date_from", r.dateFrom, "date_to", r.dateTo));
                }
            }
            for (Store.Chat ch : store.chats.values()) {
                if ((ch.guide == userId || ch.explorer == userId) && Store.booked(store.refresh(ch)) && overlaps(ch.dateFrom, ch.dateTo, from, to)) {
                    list.add(obj("id", ch.id, "type", 3, "date_from", ch.dateFrom, "date_to", ch.dateTo));
                }
            }
            return data(list);
        });
        server.on("GET", "api/reviews/{id}", true, c -> {
            JsonArray list = new JsonArray();
            for (Store.Review r : store.reviews) if (r.to == c.id(0)) list.add(store.review(r));
            return data(list);
        });
        server.on("POST", "api/reviews", true, c -> {
            Store.Chat chat = store.chats.get(Long.parseLong(c.need("chat_id")));
            long to = Long.parseLong(c.need("user"));
            if (chat == null || (chat.guide != c.user.id && chat.explorer != c.user.id) || (chat.guide != to && chat.explorer != to) || to == c.user.id) {
                throw new ApiError(422, "invalid_review", "Reviews are left for the other party of an own booking");
            }
            int rating = Integer.parseInt(c.need("rating"));
            if (rating < 1 || rating > 5) throw new ApiError(422, "validation_failed", "The rating must be between 1 and 5");
            Store.Review review = null;
            for (Store.Review r : store.reviews) if (r.chat == chat.id && r.from == c.user.id) review = r;
            if (review == null) {
                review = new Store.Review();
                store.reviews.add(review);
            }
            review.from = c.user.id;
            review.to = to;
            review.chat = chat.id;
            review.rating = rating;
            review.comment = c.str("comment");
            review.time = Store.now();
            return status("Thank you for your feedback");
        });
        server.on("POST", "api/abuse", true, c -> {
            user(store, Long.parseLong(c.need("user")));
            store.abuseReports.add(obj("from", c.user.id, "user", Long.parseLong(c.need("user")), "msg", c.str("msg"), "time", Store.now()));
            return status("The user was reported");
        });
        server.on("GET", "api/activities", false, c -> data(store.activities));
        server.on("GET", "api/currencies", false, c -> data(store.currencies));
        server.on("GET", "images/{name}", false, c -> {
            byte[] image = store.images.get(c.param(0));
            if (image == null) throw new ApiError(404, "not_found", "No image " + c.param(0));
            c.contentType = BackendServer.contentTypeOf(c.param(0));
            return image;
        });
        server.on("GET", "nationalities", false, c -> {
            String term = c.q("name") == null ? "" : c.q("name").toLowerCase(Locale.ENGLISH);
            JsonArray list = new JsonArray();
            for (JsonElement e : store.nationalities) {
                if (e.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ENGLISH).startsWith(term)) list.add(e);
            }
            return list;
        });
    }

    static Store.User user(Store store, long id) {
        Store.User u = store.users.get(id);
        if (u == null) throw new ApiError(404, "not_found", "No user " + id);
        return u;
    }

    static boolean overlaps(String from, String to, String rangeFrom, String rangeTo) {
        return from != null && to != null && from.compareTo(rangeTo) <= 0 && to.compareTo(rangeFrom) >= 0;
    }
}
