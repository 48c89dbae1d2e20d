package com.welmedor.android.guidebase.backend;

import com.google.gson.JsonElement;

import java.util.Arrays;

import static com.welmedor.android.guidebase.backend.BackendServer.ApiError;
import static com.welmedor.android.guidebase.backend.BackendServer.data;
import static com.welmedor.android.guidebase.backend.BackendServer.ints;
import static com.welmedor.android.guidebase.backend.BackendServer.status;

/** Listings (availabilities) and trips of guides: one "route" id space; multipart writes with an image part "file". */
class ListingRoutes {

    static void register(BackendServer server, Store store) {
        for (String kind : new String[]{"listing", "trip"}) {
            String base = "api/" + kind + "s";
            server.on("DELETE", base + "/images/{id}", true, c -> {
                for (Store.Route r : store.routes.values()) {
                    if (r.images.containsKey((int) c.id(0))) {
                        own(r, c);
                        store.images.remove(r.images.remove((int) c.id(0)));
                        return status("deleted");
                    }
                }
                throw new ApiError(404, "not_found", "No image " + c.param(0));
            });
            server.on("POST", base, true, c -> {
                if (!"guide".equals(c.user.type)) throw new ApiError(403, "forbidden", "Only guides offer " + kind + "s");
                Store.Route r = newRoute(store, c.user, kind, c.need("name"), c.need("location"), c.need("date_from"), c.need("date_to"));
                update(store, r, c);
                return data(store.route(r));
            });
            server.on("GET", base + "/{id}", true, c -> data(store.route(route(store, c.id(0)))));
            server.on("POST", base + "/{id}", true, c -> {
                Store.Route r = own(route(store, c.id(0)), c);
                update(store, r, c);
                return data(store.route(r));
            });
            server.on("DELETE", base + "/{id}", true, c -> {
                Store.Route r = own(route(store, c.id(0)), c);
                for (Store.Chat ch : store.chats.values()) {
                    if (ch.route == r.id && Store.booked(store.refresh(ch)) && ch.status != 13) {
                        throw new ApiError(422, "booked", "A booked " + kind + " can not be deleted");
                    }
                }
                for (String image : r.images.values()) store.images.remove(image);
                store.routes.remove(r.id);
                return status("deleted");
            });
        }
    }

    static Store.Route newRoute(Store store, Store.User guide, String type, String name, String location, String from, String to,
                                Integer... activities) {
        if (from.compareTo(to) > 0) throw new ApiError(422, "validation_failed", "date_from is after date_to");
        Store.Route r = new Store.Route();
        r.id = store.nextId();
        r.owner = guide.id;
        r.type = type;
        r.name = name;
        r.location = location;
        r.dateFrom = from;
        r.dateTo = to;
        r.currency = guide.currency;
        r.activities.addAll(Arrays.asList(activities));
        store.locate(r);
        store.routes.put(r.id, r);
        return r;
    }

    private static void update(Store store, Store.Route r, BackendServer.Call c) {
        if (c.has("name")) r.name = c.str("name");
        if (c.has("description")) r.description = c.str("description");
        if (c.has("date_from")) r.dateFrom = c.str("date_from");
        if (c.has("date_to")) r.dateTo = c.str("date_to");
        if (r.dateFrom.compareTo(r.dateTo) > 0) throw new ApiError(422, "validation_failed", "date_from is after date_to");
        if (c.has("location")) {
            r.location = c.str("location");
            store.locate(r);
        }
        if (c.has("radius")) r.radius = c.body.get("radius").getAsInt();
        if (c.has("daily_rate")) r.dailyRate = c.body.get("daily_rate").getAsInt();
        if (c.has("package_price")) r.packagePrice = c.body.get("package_price").getAsInt();
        if (c.has("places")) r.places = c.body.get("places").getAsInt();
        if (c.has("currency")) r.currency = c.body.get("currency").getAsInt();
        if (c.has("activities")) r.activities = ints(c.body.get("activities"));
        if (c.has("package_list")) {
            r.packageList.clear();
            for (JsonElement e : c.body.getAsJsonArray("package_list")) r.packageList.add(e.getAsString());
        }
        if (c.files.containsKey("file")) r.images.put((int) store.nextId(), store.saveImage(c.files.get("file"), c.fileNames.get("file")));
    }

    static Store.Route route(Store store, long id) {
        Store.Route r = store.routes.get(id);
        if (r == null) throw new ApiError(404, "not_found", "No listing or trip " + id);
        return r;
    }

    private static Store.Route own(Store.Route r, BackendServer.Call c) {
        if (r.owner != c.user.id) throw new ApiError(403, "forbidden", "Not your listing or trip");
        return r;
    }
}
