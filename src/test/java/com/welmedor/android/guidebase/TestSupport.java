package com.welmedor.android.guidebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.rest.AccessTokenResponseModel;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;

import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the backend replacement in-process, and waiting on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the backend replacement (once per JVM) with its reference data only, and drops the app's
     * singletons, which would otherwise outlive Robolectric's fresh application of each test.
     */
    public static BackendServer backend() {
        BackendServer server = BackendServer.start();
        server.reset();
        // Field names must match the private statics of these classes. A renamed field throws
        // NoSuchFieldException here, wrapped in RuntimeException.
        clearStatic(Ballista.class, "instance");
        clearStatic(UserSession.class, "sInstance");
        clearStatic(EventBus.class, "defaultInstance");
        return server;
    }

    private static void clearStatic(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // Static fields take null as the receiver.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds (Volley answers arrive on it), at most 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time: Volley works on real threads, not on Robolectric's
        // paused clock.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // Both steps are needed. The real sleep lets the network threads progress, and
                // idleFor runs what they posted to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Runs whatever was queued when the condition became true. With a condition that is
        // already true, this just drains the looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the given one starts, waited for. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept from the same call that tested
        // it.
        waitFor("an activity started by " + activity, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Stores the user's tokens as a login does, and loads the profile into UserSession as the splash does. */
    public static GuidebaseUser signIn(BackendServer server, Store.User user) {
        Context context = RuntimeEnvironment.getApplication();
        // Tokens valid for 3600 s, written as the login answer would be, so Ballista sends them.
        CorePreferences.setBackendAccessInformation(context, new Gson().fromJson("{\"access_token\":\"" + server.tokenFor(user)
                + "\",\"refresh_token\":\"" + server.refreshTokenFor(user) + "\",\"expires_in\":3600}", AccessTokenResponseModel.class));
        final GuidebaseUser[] profile = new GuidebaseUser[1];
        Ballista.getInstance(context).requestMyProfile(new ResponseListener<GuidebaseUser>() {
            @Override
            public void onResponse(GuidebaseUser response) {
                profile[0] = response;
            }

            @Override
            public void onError(Object error) {
                // Runs on the main looper inside waitFor, so a failed profile fails the test
                // there.
                fail("profile: " + error);
            }
        });
        waitFor("the profile", () -> profile[0] != null);
        // The session is filled only after the profile arrives, as the screens under test read the
        // user from it.
        UserSession.getInstance().login(profile[0]);
        return profile[0];
    }
}
