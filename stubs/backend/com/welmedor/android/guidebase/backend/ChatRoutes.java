package com.welmedor.android.guidebase.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static com.welmedor.android.guidebase.backend.BackendServer.ApiError;
import static com.welmedor.android.guidebase.backend.BackendServer.data;
import static com.welmedor.android.guidebase.backend.BackendServer.ints;
import static com.welmedor.android.guidebase.backend.BackendServer.obj;
import static com.welmedor.android.guidebase.backend.BackendServer.status;

/**
 * Chats between an explorer and the guide of a route, their messages and the offer states (MessagingType codes:
 * 1/2 explorer request, 3/4 guide offer, 5 accepted, 6/7 cancelled, 8 rejected, 9 adjusted, 11 payment failed,
 * 12 ready, 13 finished). Every message or state change is pushed to the other party's socket channel.
 */
class ChatRoutes {

    private static final List<Integer> OPEN = Arrays.asList(1, 2, 3, 4, 9, 11);
    private static final List<Integer> GUIDE_OFFERED = Arrays.asList(3, 4, 9, 11);

    static void register(BackendServer server, Store store) {
        server.on("GET", "api/users/me/chats", true, c -> data(store.conversations(c.user)));
        server.on("POST", "api/users/me/chats/messages", true, c -> {
            Store.Chat chat = chat(store, c, Long.parseLong(c.need("chat_id")));
            post(server, store, chat, c.user.id, 0, c.need("message"), null);
            return status("sent");
        });
        server.on("GET", "api/users/me/chats/offline", true, c -> {
            JsonArray messages = new JsonArray();
            for (Store.Chat chat : store.chats.values()) {
                if (chat.guide != c.user.id && chat.explorer != c.user.id) continue;
                int seen = chat.seen.containsKey(c.user.id) ? chat.seen.get(c.user.id) : 0;
                for (Store.Msg m : chat.messages.subList(seen, chat.messages.size())) {
                    if (m.from != c.user.id) messages.add(store.message(m));
                }
            }
            return data(obj("message_history", messages));
        });
        server.on("GET", "api/chats/{id}", true, c -> {
            Store.Chat chat = chat(store, c, c.id(0));
            chat.seen.put(c.user.id, chat.messages.size());
            return data(store.chatHistory(chat, c.user));
        });
        server.on("GET", "api/chats/check/{routeId}", true, c -> {
            Store.Chat chat = openChatOf(store, c.user.id, c.id(0));
            return obj("exists", chat != null, "chat_id", chat == null ? null : String.valueOf(chat.id));
        });
        server.on("POST", "api/offers/listing", true, c -> summary(openChat(server, store, c.user,
                ListingRoutes.route(store, Long.parseLong(c.need("route_id"))), c.need("date_from"), c.need("date_to"),
                c.str("location"), ints(c.body.get("activities")), Integer.parseInt(c.need("number_of_people")), c.str("message"))));
        server.on("POST", "api/offers/trip", true, c -> {
            Store.Route r = ListingRoutes.route(store, Long.parseLong(c.need("route_id")));
            return summary(openChat(server, store, c.user, r, r.dateFrom, r.dateTo, r.location, r.activities,
                    Integer.parseInt(c.need("number_of_people")), c.str("message")));
        });
        for (String kind : new String[]{"listing", "trip"}) {
            server.on("POST", "api/offers/guide/" + kind, true, c -> {
                Store.Chat chat = chat(store, c, Long.parseLong(c.need("chat_id")));
                guideOnly(chat, c);
                if (!OPEN.contains(chat.status)) throw new ApiError(422, "chat_closed", "This request can not get an offer any more");
                chat.people = (int) Double.parseDouble(c.need("number_of_people"));
                chat.price = Math.round(Double.parseDouble(c.need("price")));
                if (c.has("date_from")) chat.dateFrom = c.str("date_from");
                if (c.has("date_to")) chat.dateTo = c.str("date_to");
                if (c.has("location")) chat.location = c.str("location");
                if (c.has("currency")) chat.currency = c.body.get("currency").getAsInt();
                if (c.has("activities")) chat.activities = ints(c.body.get("activities"));
                int status = GUIDE_OFFERED.contains(chat.status) ? 9 : chat.type == 2 ? 4 : 3;
                post(server, store, chat, c.user.id, status, "", String.valueOf(chat.price));
                return summary(chat);
            });
        }
        server.on("POST", "api/offers/guide/reject", true, c -> {
            Store.Chat chat = chat(store, c, Long.parseLong(c.need("chat_id")));
            guideOnly(chat, c);
            if (!OPEN.contains(chat.status)) throw new ApiError(422, "chat_closed", "Only open requests can be rejected");
            post(server, store, chat, c.user.id, 8, "", null);
            return summary(chat);
        });
        server.on("POST", "api/offers/guide/cancel", true, c -> cancel(server, store, c, true));
        server.on("POST", "api/offers/explorer/cancel", true, c -> cancel(server, store, c, false));
        server.on("POST", "api/offers/explorer/accept", true, c -> {
            Store.Chat chat = chat(store, c, Long.parseLong(c.need("chat_id")));
            if (chat.explorer != c.user.id) throw new ApiError(403, "forbidden", "Only the explorer accepts an offer");
            if (!GUIDE_OFFERED.contains(chat.status)) throw new ApiError(422, "no_offer", "There is no offer to accept");
            JsonObject cardJson = c.body.getAsJsonObject("card");
            Store.Card card = cardJson == null ? null : store.cards.get(cardJson.get("id").getAsLong());
            if (card == null || card.owner != c.user.id) throw new ApiError(404, "not_found", "Unknown payment card");
            Store.Route route = store.routes.get(chat.route);
            if (route != null && "trip".equals(route.type) && store.taken(route) + chat.people > route.places) {
                throw new ApiError(422, "fully_booked", "Not enough places left on this trip");
            }
            if ("INVALID".equals(card.status) || !cardJson.get("cvx").getAsString().matches("\\d{3,4}")) {
                card.status = "INVALID";
                post(server, store, chat, c.user.id, 11, "", String.valueOf(chat.price));
                throw new ApiError(402, "payment_failed", "The payment was refused");
            }
            card.status = "VALID";
            chat.card = card.id;
            post(server, store, chat, c.user.id, 5, "", String.valueOf(chat.price));
            post(server, store, chat, c.user.id, 12, "", String.valueOf(chat.price));
            return summary(chat);
        });
    }

    static Store.Chat openChat(BackendServer server, Store store, Store.User explorer, Store.Route route, String from, String to,
                               String location, List<Integer> activities, int people, String message) {
        if (route.owner == explorer.id) throw new ApiError(422, "own_route", "You can not book your own " + route.type);
        if (people < 1) throw new ApiError(422, "validation_failed", "number_of_people must be at least 1");
        if (from.compareTo(to) > 0 || from.compareTo(route.dateFrom) < 0 || to.compareTo(route.dateTo) > 0) {
            throw new ApiError(422, "validation_failed", "The dates must lie within " + route.dateFrom + " and " + route.dateTo);
        }
        if ("trip".equals(route.type) && store.taken(route) + people > route.places) {
            throw new ApiError(422, "fully_booked", "Not enough places left on this trip");
        }
        Store.Chat chat = openChatOf(store, explorer.id, route.id);
        if (chat == null) {
            chat = new Store.Chat();
            chat.id = store.nextId();
            chat.route = route.id;
            chat.explorer = explorer.id;
            chat.guide = route.owner;
            chat.type = "trip".equals(route.type) ? 2 : 1;
            store.chats.put(chat.id, chat);
        }
        chat.dateFrom = from;
        chat.dateTo = to;
        chat.location = location;
        chat.activities = activities;
        chat.people = people;
        chat.currency = route.currency;
        chat.price = chat.type == 2 ? (long) route.packagePrice * people : (long) route.dailyRate * days(from, to);
        post(server, store, chat, explorer.id, chat.type, message == null ? "" : message, String.valueOf(chat.price));
        return chat;
    }

    /** Adds the message, moves the chat to its state (for types above 0) and pushes it to the other party. */
    static void post(BackendServer server, Store store, Store.Chat chat, long from, int type, String text, String price) {
        Store.Msg m = new Store.Msg();
        m.type = type;
        m.created = Store.now();
        m.from = from;
        m.text = text;
        m.price = price;
        chat.messages.add(m);
        chat.seen.put(from, chat.messages.size());
        if (type > 0) chat.status = type;
        Store.User other = store.users.get(from == chat.guide ? chat.explorer : chat.guide);
        server.mSocket.push(Store.channel(other), obj("type", "message", "data", obj("type", type, "chat", chat.id,
                "user_from_id", from, "created_at", m.created, "msg", obj("data", text), "toSelf", false)));
    }

    private static Object cancel(BackendServer server, Store store, BackendServer.Call c, boolean guide) {
        Store.Chat chat = chat(store, c, Long.parseLong(c.need("chat_id")));
        if ((guide ? chat.guide : chat.explorer) != c.user.id) throw new ApiError(403, "forbidden", "Not your side of this booking");
        if (!OPEN.contains(chat.status) && store.refresh(chat).status != 12) {
            throw new ApiError(422, "chat_closed", "This booking can not be cancelled");
        }
        post(server, store, chat, c.user.id, guide ? 7 : 6, "", null);
        return summary(chat);
    }

    private static Store.Chat openChatOf(Store store, long explorerId, long routeId) {
        for (Store.Chat chat : store.chats.values()) {
            if (chat.explorer == explorerId && chat.route == routeId && OPEN.contains(chat.status)) return chat;
        }
        return null;
    }

    private static Store.Chat chat(Store store, BackendServer.Call c, long id) {
        Store.Chat chat = store.chats.get(id);
        if (chat == null || (chat.guide != c.user.id && chat.explorer != c.user.id)) throw new ApiError(404, "not_found", "No chat " + id);
        return store.refresh(chat);
    }

    private static void guideOnly(Store.Chat chat, BackendServer.Call c) {
        if (chat.guide != c.user.id) throw new ApiError(403, "forbidden", "Only the guide can do this");
    }

    private static JsonObject summary(Store.Chat chat) {
        return obj("chat_id", chat.id, "summary", obj("status", chat.status, "price", String.valueOf(chat.price)));
    }

    private static long days(String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            return Math.round((format.parse(to).getTime() - format.parse(from).getTime()) / (double) TimeUnit.DAYS.toMillis(1)) + 1;
        } catch (ParseException e) {
            throw new ApiError(422, "validation_failed", "Dates must be yyyy-MM-dd");
        }
    }
}
