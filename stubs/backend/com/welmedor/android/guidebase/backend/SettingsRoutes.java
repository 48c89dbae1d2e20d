package com.welmedor.android.guidebase.backend;

import com.google.gson.JsonObject;

import static com.welmedor.android.guidebase.backend.BackendServer.ApiError;
import static com.welmedor.android.guidebase.backend.BackendServer.data;
import static com.welmedor.android.guidebase.backend.BackendServer.obj;
import static com.welmedor.android.guidebase.backend.BackendServer.status;

/** Notification settings (contact e-mail and phone, booking and chat channels) and the e-mail confirmation mail. */
class SettingsRoutes {

    static void register(BackendServer server, Store store) {
        server.on("GET", "api/users/me/settings", true, c -> data(settings(c.user)));
        server.on("POST", "api/users/me/settings", true, c -> {
            Store.User u = c.user;
            if (c.has("email")) {
                String email = c.str("email");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(422, "invalid_email", "The e-mail is not valid");
                u.emailConfirmed = email.equalsIgnoreCase(u.notifyEmail) && u.emailConfirmed;
                u.notifyEmail = email;
            }
            if (c.has("phone")) u.phone = c.str("phone");
            if (c.has("booking-push")) u.bookingPush = c.body.get("booking-push").getAsBoolean();
            if (c.has("booking-email")) u.bookingEmail = c.body.get("booking-email").getAsBoolean();
            if (c.has("booking-sms")) u.bookingSms = c.body.get("booking-sms").getAsBoolean();
            if (c.has("chat-push")) u.chatPush = c.body.get("chat-push").getAsBoolean();
            return data(settings(u));
        });
        server.on("GET", "api/users/me/verification/resend", true, c -> {
            if (c.user.notifyEmail == null) throw new ApiError(422, "email_missing", "There is no e-mail address to confirm");
            if (c.user.emailConfirmed) throw new ApiError(422, "email_confirmed", "The e-mail address is already confirmed");
            store.sentMails.add("confirm " + c.user.notifyEmail);
            return status("A confirmation e-mail was sent to " + c.user.notifyEmail);
        });
    }

    private static JsonObject settings(Store.User u) {
        return obj("email", obj("data", u.notifyEmail, "status", u.emailConfirmed), "phone", obj("data", u.phone, "status", u.phone != null),
                "booking", obj("push", obj("status", u.bookingPush), "email", obj("status", u.bookingEmail), "sms", obj("status", u.bookingSms)),
                "chat", obj("push", obj("status", u.chatPush)));
    }
}
