package com.welmedor.android.guidebase.backend;

import com.google.gson.JsonElement;

import static com.welmedor.android.guidebase.backend.BackendServer.ApiError;
import static com.welmedor.android.guidebase.backend.BackendServer.data;
import static com.welmedor.android.guidebase.backend.BackendServer.obj;
import static com.welmedor.android.guidebase.backend.BackendServer.status;

/** Registration, log-in (e-mail or Facebook token), token refresh, e-mail check, password recovery, password/Facebook policy. */
class AuthRoutes {

    static void register(BackendServer server, Store store) {
        server.on("POST", "api/register/normal", false, c -> {
            String email = c.need("email");
            if (store.byEmail(email) != null) throw new ApiError(422, "email_taken", "The e-mail " + email + " is already taken");
            Store.User u = store.newUser(type(c.need("type")), email, c.need("password"), c.need("firstname"), c.need("lastname"));
            u.location = c.str("location");
            if (c.body.has("language")) {
                for (JsonElement e : c.body.getAsJsonArray("language")) u.languages.add(e.getAsString());
                u.nativeLang = u.languages.isEmpty() ? null : u.languages.get(0);
            }
            if (c.files.containsKey("file")) u.avatar = store.saveImage(c.files.get("file"), c.fileNames.get("file"));
            return store.issueTokens(u);
        });
        server.on("POST", "api/register/facebook", false, c -> {
            String token = c.need("access_token");
            if (store.byFacebook(token) != null) throw new ApiError(422, "user_exists", "This Facebook user is already registered");
            Store.User u = store.newUser(type(c.need("type")), null, null, "Facebook", "User");
            u.fbToken = token;
            u.connection = "facebook";
            return store.issueTokens(u);
        });
        server.on("POST", "api/login", false, c -> {
            if ("facebook".equals(c.str("grant_type"))) {
                Store.User u = store.byFacebook(c.need("access_token"));
                if (u == null) throw new ApiError(401, "unknown_user", "No user is registered with this Facebook account");
                if (!"facebook".equals(u.connection)) throw new ApiError(428, "email_login_required", "This account logs in with e-mail and password");
                return store.issueTokens(u);
            }
            Store.User u = store.byEmail(c.need("email"));
            if (u != null && u.password == null && "facebook".equals(u.connection)) {
                throw new ApiError(428, "facebook_login_required", "This account logs in with Facebook");
            }
            if (u == null || !u.password.equals(c.str("password"))) throw new ApiError(401, "invalid_credentials", "Wrong e-mail or password");
            return store.issueTokens(u);
        });
        server.on("POST", "api/token/refresh", false, c -> {
            Long userId = store.refreshTokens.remove(c.need("refresh_token"));
            if (userId == null || !store.users.containsKey(userId)) throw new ApiError(401, "invalid_grant", "The refresh token is invalid");
            return store.issueTokens(store.users.get(userId));
        });
        server.on("GET", "api/users/email-taken", false, c -> {
            String email = c.q("email");
            if (email == null) throw new ApiError(422, "validation_failed", "The field email is required");
            if (store.byEmail(email) != null) throw new ApiError(422, "email_taken", "The e-mail " + email + " is already taken");
            return status("available");
        });
        server.on("GET", "api/password/recovery/{email}", false, c -> {
            if (store.byEmail(c.param(0)) == null) throw new ApiError(404, "not_found", "No account with the e-mail " + c.param(0));
            store.sentMails.add("recovery " + c.param(0));
            return status("A recovery e-mail was sent to " + c.param(0));
        });
        server.on("GET", "api/users/me/policy", true, c -> data(obj("profile", obj("seo", obj("status", c.user.seo)),
                "connection", obj("type", c.user.connection))));
        server.on("POST", "api/users/me/policy", true, c -> {
            Store.User u = c.user;
            if (c.has("policy-seo")) {
                u.seo = c.body.get("policy-seo").getAsBoolean();
                return status("success");
            }
            if (c.has("normal")) {
                if (u.email == null && u.notifyEmail != null && store.byEmail(u.notifyEmail) == null) u.email = u.notifyEmail;
                if (u.email == null) throw new ApiError(422, "email_missing", "Add an e-mail address before setting a password");
                u.password = c.need("normal");
                u.connection = "normal";
            } else {
                String token = c.need("facebook");
                Store.User other = store.byFacebook(token);
                if (other != null && other != u) throw new ApiError(422, "facebook_taken", "This Facebook account belongs to another user");
                u.fbToken = token;
                u.connection = "facebook";
            }
            return store.issueTokens(u);
        });
        server.on("POST", "api/devices", true, c -> {
            store.devices.put(c.need("token"), c.user.id);
            return obj("status", "success", "token", c.str("token"), "platform", c.str("platform"));
        });
    }

    private static String type(String type) {
        if (!"guide".equals(type) && !"explorer".equals(type)) throw new ApiError(422, "validation_failed", "Unknown user type " + type);
        return type;
    }
}
