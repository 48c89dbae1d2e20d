/*
 * Checks the password recovery screen's two outcomes: a well-formed known address sends one
 * recovery mail, swaps in the sent fragment and finishes the activity after a delay, while a
 * malformed address only shows the inline warning. Both tests read the backend store's sent-mail
 * list to tell whether any request reached it.
 */
package com.welmedor.android.guidebase.login;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.login.recoverpassword.activity.RecoverPasswordActivity;
import com.welmedor.android.guidebase.login.recoverpassword.fragment.RecoverPasswordSentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecoverPasswordActivityTest {

    @Test
    public void knownEmailShowsSentScreenWhichClosesItself() {
        BackendServer server = TestSupport.backend();
        server.addUser("explorer", "anna@example.com", "secret1", "Anna", "Berg");
        RecoverPasswordActivity activity = Robolectric.buildActivity(RecoverPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.content_email)).setText("anna@example.com");
        activity.findViewById(R.id.submit).performClick();

        // The sent fragment is added after the backend answers, so the fragment list is polled
        // rather than checked once.
        TestSupport.waitFor("the sent screen", () -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof RecoverPasswordSentFragment));
        assertEquals(Collections.singletonList("recovery anna@example.com"), server.store().sentMails);
        // Advancing the main looper's clock by two seconds runs the delayed task that closes the
        // screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void malformedEmailShowsWarningWithoutRequest() {
        BackendServer server = TestSupport.backend();
        server.addUser("explorer", "anna@example.com", "secret1", "Anna", "Berg");
        RecoverPasswordActivity activity = Robolectric.buildActivity(RecoverPasswordActivity.class).setup().get();
        EditText email = (EditText) activity.findViewById(R.id.content_email);
        // This address lacks a dot in its domain part; the test expects the screen to reject it
        // locally.
        email.setText("anna@example");
        activity.findViewById(R.id.submit).performClick();
        // The keyboard's done action is tried as well as the submit button, so neither path may
        // send a request for this address.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // One second of looper time lets any posted work run before the warning and the mail list
        // are checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_warning_txt).getVisibility());
        assertTrue(server.store().sentMails.isEmpty());
        assertTrue(!activity.isFinishing());
    }
}
