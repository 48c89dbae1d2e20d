package com.welmedor.android.guidebase.backend;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.welmedor.android.guidebase.backend.BackendServer.ApiError;
import static com.welmedor.android.guidebase.backend.BackendServer.data;
import static com.welmedor.android.guidebase.backend.BackendServer.ints;
import static com.welmedor.android.guidebase.backend.BackendServer.json;
import static com.welmedor.android.guidebase.backend.BackendServer.obj;

/**
 * Search over the stored routes (others' only): by distance from "lat,lng" within a radius in km, overlapping dates,
 * any of the activities, verified guides only; nearest first. Map search groups the routes inside the bounds
 * (point1 NE, point2 SW) by a grid cell of 90/2^zoom degrees; a cluster id names its cell.
 */
class SearchRoutes {

    private static class Hit {
        final Store.Route route;
        final double distance;

        Hit(Store.Route route, double distance) {
            this.route = route;
            this.distance = distance;
        }
    }

    static void register(BackendServer server, Store store) {
        server.on("GET", "api/search/listings", false, c -> data(list(store, find(store, c, "listing", true))));
        server.on("GET", "api/search/trips", false, c -> data(list(store, find(store, c, "trip", true))));
        server.on("GET", "api/popular/trips", false, c -> data(list(store, find(store, c, "trip", true))));
        server.on("GET", "api/search/map", false, c -> {
            double[] ne = latLng(c.q("point1")), sw = latLng(c.q("point2"));
            int zoom = zoom(c);
            Map<String, List<Store.Route>> cells = new LinkedHashMap<>();
            for (Hit hit : find(store, c, type(c), false)) {
                Store.Route r = hit.route;
                boolean inLng = sw[1] <= ne[1] ? r.lng >= sw[1] && r.lng <= ne[1] : r.lng >= sw[1] || r.lng <= ne[1];
                if (r.lat < sw[0] || r.lat > ne[0] || !inLng) continue;
                String cell = cell(r, zoom);
                if (!cells.containsKey(cell)) cells.put(cell, new ArrayList<Store.Route>());
                cells.get(cell).add(r);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, List<Store.Route>> e : cells.entrySet()) {
                List<Store.Route> routes = e.getValue();
                double lat = 0, lng = 0;
                for (Store.Route r : routes) {
                    lat += r.lat / routes.size();
                    lng += r.lng / routes.size();
                }
                boolean single = routes.size() == 1;
                list.add(obj("id", e.getKey(), "type", single ? routes.get(0).type : "cluster", "count", String.valueOf(routes.size()),
                        "radius", single ? String.valueOf(routes.get(0).radius) : null, "coordinates", new double[]{lng, lat}));
            }
            return data(list);
        });
        server.on("GET", "api/search/cluster", false, c -> {
            String cluster = c.q("cluster");
            if (cluster == null || !cluster.matches("z\\d+_-?\\d+_-?\\d+")) throw new ApiError(404, "not_found", "No cluster " + cluster);
            int zoom = Integer.parseInt(cluster.substring(1, cluster.indexOf('_')));
            List<Hit> hits = new ArrayList<>();
            for (Hit hit : find(store, c, type(c), false)) if (cell(hit.route, zoom).equals(cluster)) hits.add(hit);
            return data(list(store, hits));
        });
    }

    private static String type(BackendServer.Call c) {
        return "2".equals(c.q("type")) ? "trip" : "listing";
    }

    private static int zoom(BackendServer.Call c) {
        try {
            return (int) Math.max(0, Math.min(21, Double.parseDouble(c.q("zoom"))));
        } catch (RuntimeException e) {
            throw new ApiError(422, "validation_failed", "zoom must be a number");
        }
    }

    private static String cell(Store.Route r, int zoom) {
        double size = 90.0 / Math.pow(2, zoom);
        return "z" + zoom + "_" + (long) Math.floor(r.lng / size) + "_" + (long) Math.floor(r.lat / size);
    }

    static double[] latLng(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            throw new ApiError(422, "validation_failed", "Expected \"lat,lng\" but got " + text);
        }
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static List<Hit> find(Store store, BackendServer.Call c, String type, boolean withRadius) {
        double[] at = c.q("location") != null ? latLng(c.q("location")) : null;
        double radius = withRadius && c.q("radius") != null ? Double.parseDouble(c.q("radius")) : Double.MAX_VALUE;
        String from = c.q("date_from") != null ? c.q("date_from") : "0000-00-00";
        String to = c.q("date_to") != null ? c.q("date_to") : "9999-99-99";
        List<Integer> activities = ints(c.q("activities") == null ? null : json(c.q("activities")));
        List<Hit> hits = new ArrayList<>();
        for (Store.Route r : store.routes.values()) {
            if (!type.equals(r.type) || !r.active || (c.user != null && r.owner == c.user.id)) continue;
            if (!ProfileRoutes.overlaps(r.dateFrom, r.dateTo, from, to)) continue;
            if (!activities.isEmpty() && Collections.disjoint(activities, r.activities)) continue;
            if ("1".equals(c.q("valid")) && store.users.get(r.owner).verified != 1) continue;
            if ((at != null || !withRadius) && Double.isNaN(r.lat)) continue;
            double distance = at == null ? 0 : distanceKm(at[0], at[1], r.lat, r.lng);
            if (distance <= radius) hits.add(new Hit(r, distance));
        }
        if (at == null && withRadius) {
            Collections.sort(hits, (a, b) -> Integer.compare(bookingRequests(store, b.route), bookingRequests(store, a.route)));
        } else {
            Collections.sort(hits, (a, b) -> Double.compare(a.distance, b.distance));
        }
        return hits;
    }

    private static int bookingRequests(Store store, Store.Route r) {
        int n = 0;
        for (Store.Chat ch : store.chats.values()) if (ch.route == r.id) n++;
        return n;
    }

    private static JsonArray list(Store store, List<Hit> hits) {
        JsonArray list = new JsonArray();
        for (Hit hit : hits) list.add(store.availability(hit.route, hit.distance));
        return list;
    }
}
