/*
 * Starts the API test screen as a signed-in guide and checks the requests it fires by itself at
 * setup: it must add one listing owned by that guide and print three answers, separated by blank
 * lines, into a text view inside a scroll view. The main looper is advanced sixteen seconds before
 * the printed text is polled.
 */
package com.welmedor.android.guidebase.main;

import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.main.activity.ApiTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiTestActivityTest {

    @Test
    public void runsItsRequestsAndShowsTheAnswers() {
        BackendServer server = TestSupport.backend();
        Store.User gina = server.addUser("guide", "gina@example.com", "secret1", "Gina", "Alp");
        server.addListing(server.addUser("guide", "luka@example.com", "secret2", "Luka", "Sava"), "Castle hill", "Ljubljana",
                "2030-06-01", "2030-06-30", 6000, 10, 1);
        TestSupport.signIn(server, gina);

        ApiTestActivity activity = Robolectric.buildActivity(ApiTestActivity.class).setup().get();
        // The other guide's listing is the first route; a second appears only once the screen's
        // own create request has reached the backend.
        TestSupport.waitFor("the new listing", () -> server.store().routes.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // The content view's first child is a scroll view whose first child is the text view
        // holding the answers.
        final TextView shown = (TextView) ((ScrollView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Splitting on a blank line must yield exactly three parts, one per answer.
        TestSupport.waitFor("the three answers", () -> shown.getText().toString().split("\n\n").length == 3);
        String answers = shown.getText().toString();
        assertTrue(answers, answers.contains("id='z8_") && answers.contains("type='listing'") && answers.contains("[]")
                && answers.contains("searchClusterData error"));
        // The added route is the second value in the store's iteration order, after the listing
        // seeded above; its name and owner must match.
        Store.Route added = new java.util.ArrayList<>(server.store().routes.values()).get(1);
        assertEquals("Title 123 " + gina.id, added.name + " " + added.owner);
    }
}
