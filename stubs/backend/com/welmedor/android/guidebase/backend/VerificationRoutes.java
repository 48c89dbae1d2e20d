/*
 * Registers a read route and three write routes over the calling Store.User. The two save routes
 * copy request fields and uploaded images (saved through Store.saveImage) into u.verification and
 * stamp an update time. Submit with type "2" needs only one of occupation, income or identity and
 * sets level 2. Any other type reports every missing mandatory item, plus identity and certificate
 * for guides, as a 422. approve confirms the e-mail when its data matches notifyEmail ignoring
 * case. Each route answers with render, which overlays the stored items on the defaults.
 */
package com.welmedor.android.guidebase.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.welmedor.android.guidebase.backend.BackendServer.ApiError;
import static com.welmedor.android.guidebase.backend.BackendServer.data;
import static com.welmedor.android.guidebase.backend.BackendServer.obj;

/**
 * Identity verification: mandatory data (verified 0 none, 2 pending, 1 verified) and optional data (level, same codes).
 * A saved item has its status set; a submitted verification stays pending until approved ({@link BackendServer#verify}).
 * Every item is rendered, an unset one as {status:false}; the e-mail is the account's notification e-mail.
 */
class VerificationRoutes {

    private static final List<String> MANDATORY = Arrays.asList("name", "birthday", "nationality", "address");
    private static final String[] ITEMS = {"name", "birthday", "nationality", "address", "identity", "certificate", "occupation", "income"};

    static void register(BackendServer server, Store store) {
        server.on("GET", "api/users/me/verification", true, c -> data(render(c.user)));
        server.on("POST", "api/users/me/verification", true, c -> {
            Store.User u = c.user;
            for (String key : new String[]{"birthday", "nationality", "residence", "phone"}) {
                if (c.has(key)) put(u, key, obj("data", c.str(key)));
            }
            if (c.has("email")) {
                String email = c.str("email");
                Store.User other = store.byEmail(email);
                if (other != null && other != u) throw new ApiError(422, "email_taken", "The e-mail " + email + " is already taken");
                if (u.email == null) u.email = email;
                u.verification.add("email", obj("data", email, "status", false));
            }
            if (c.has("name")) put(u, "name", c.body.getAsJsonObject("name").deepCopy());
            if (c.has("address")) put(u, "address", c.body.getAsJsonObject("address").deepCopy());
            if (c.files.containsKey("certificate")) {
                put(u, "certificate", obj("path", Store.IMAGE_PATH + store.saveImage(c.files.get("certificate"), c.fileNames.get("certificate"))));
            }
            identity(store, u, c.files, c.fileNames);
            u.updateTime = Store.now();
            return data(render(u));
        });
        server.on("POST", "api/users/me/verification/optional", true, c -> {
            Store.User u = c.user;
            if (c.has("occupation")) put(u, "occupation", obj("data", c.str("occupation")));
            if (c.has("income")) put(u, "income", obj("data", String.valueOf((long) Double.parseDouble(c.str("income")))));
            identity(store, u, c.files, c.fileNames);
            u.optUpdateTime = Store.now();
            return data(render(u));
        });
        server.on("POST", "api/users/me/verification/submit", true, c -> {
            Store.User u = c.user;
            if ("2".equals(c.need("type"))) {
                if (!u.verification.has("occupation") && !u.verification.has("income") && !u.verification.has("identity")) {
                    throw new ApiError(422, "incomplete", "Nothing to verify yet");
                }
                u.level = 2;
                u.optSubmitTime = Store.now();
                return data(render(u));
            }
            List<String> missing = new ArrayList<>();
            if (!u.emailConfirmed) missing.add("email");
            for (String key : MANDATORY) if (!u.verification.has(key)) missing.add(key);
            if ("guide".equals(u.type) && !u.verification.has("identity")) missing.add("identity");
            if ("guide".equals(u.type) && !u.verification.has("certificate")) missing.add("certificate");
            if (!missing.isEmpty()) throw new ApiError(422, "incomplete", "Missing: " + String.join(", ", missing));
            if (u.verified == 1) u.pending = true;
            else u.verified = 2;
            u.submitTime = Store.now();
            return data(render(u));
        });
    }

    /** What an administrator does with a submitted verification: every item confirmed, the user verified. */
    static void approve(Store store, Store.User u) {
        for (Map.Entry<String, JsonElement> e : u.verification.entrySet()) e.getValue().getAsJsonObject().addProperty("status", true);
        u.verified = 1;
        if (u.level == 2) u.level = 1;
        u.pending = false;
        if (u.verification.has("email") && u.verification.getAsJsonObject("email").get("data").getAsString().equalsIgnoreCase(u.notifyEmail)) {
            u.emailConfirmed = true;
        }
    }

    private static void put(Store.User u, String key, JsonObject item) {
        item.addProperty("status", true);
        u.verification.add(key, item);
    }

    private static void identity(Store store, Store.User u, Map<String, byte[]> files, Map<String, String> names) {
        if (!files.containsKey("passport") && !files.containsKey("idfront")) return;
        JsonObject images = new JsonObject();
        for (String[] part : new String[][]{{"idfront", "front"}, {"idback", "back"}, {"passport", "passport"}}) {
            if (files.containsKey(part[0])) images.addProperty(part[1], Store.IMAGE_PATH + store.saveImage(files.get(part[0]), names.get(part[0])));
        }
        put(u, "identity", obj("data", images, "type", files.containsKey("passport") ? "passport" : "idcard"));
    }

    private static JsonObject render(Store.User u) {
        JsonObject o = obj("type", u.type, "verified", u.verified, "level", u.level, "grant", u.connection, "pending", u.pending,
                "optional", obj("submit_time", u.optSubmitTime, "update_time", u.optUpdateTime),
                "submit_time", u.submitTime, "update_time", u.updateTime);
        for (String key : ITEMS) o.add(key, obj("status", false));
        o.add("email", obj("data", u.notifyEmail, "status", u.emailConfirmed));
        for (Map.Entry<String, JsonElement> e : u.verification.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }
}
