/*
 * Walks through the notification settings screen for a signed-in explorer. Loading must show the
 * account e-mail and the chat push switch on. Each save is then checked against the backend's user
 * record. An invalid address is tried before a valid one, and the resend link is triggered through
 * its text span.
 */
package com.welmedor.android.guidebase.settings.notification;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.backend.BackendServer;
import com.welmedor.android.guidebase.backend.Store;
import com.welmedor.android.guidebase.settings.notification.activity.NotificationCommunicationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationCommunicationTest {

    @Test
    public void showsAndSavesSettingsAndResendsMail() {
        BackendServer server = TestSupport.backend();
        Store.User user = server.addUser("explorer", "ann@example.com", "secret1", "Ann", "Lee");
        TestSupport.signIn(server, user);
        Activity a = Robolectric.buildActivity(NotificationCommunicationActivity.class).setup().get();
        EditText mail = a.findViewById(R.id.notification_settings_mail_edit_text);
        EditText phone = a.findViewById(R.id.notification_settings_phone_edit_text);
        // Settings load asynchronously; the account address appearing in the field shows they
        // arrived.
        TestSupport.waitFor("the settings shown", () -> "ann@example.com".equals(mail.getText().toString()));
        assertTrue(((SwitchCompat) a.findViewById(R.id.notification_settings_push_chat_msg_switchview)).isChecked());

        // An address without @ is submitted first. It is checked after the phone save below, where
        // notifyEmail must still be the account address.
        mail.setText("ann-at-example");
        a.findViewById(R.id.content_verification_mail_submit).performClick();
        phone.setText("+385 91 555");
        a.findViewById(R.id.notification_settings_phone_save_button).performClick();
        TestSupport.waitFor("the phone saved", () -> "+385 91 555".equals(user.phone));
        assertEquals("ann@example.com", user.notifyEmail);

        mail.setText("ann@new.org");
        a.findViewById(R.id.content_verification_mail_submit).performClick();
        // A valid address is saved to notifyEmail.
        TestSupport.waitFor("the e-mail saved", () -> "ann@new.org".equals(user.notifyEmail));

        // Each click turns one option off; the three stored flags must all become false.
        a.findViewById(R.id.notification_settings_push_notif_switch).performClick();
        a.findViewById(R.id.notification_settings_push_mail_switch).performClick();
        a.findViewById(R.id.notification_settings_push_chat_msg_switch).performClick();
        TestSupport.waitFor("the switches saved", () -> !user.bookingPush && !user.bookingEmail && !user.chatPush);

        TextView resend = a.findViewById(R.id.content_verification_email_header_resend);
        Spanned text = (Spanned) resend.getText();
        // The resend link is a ClickableSpan inside the header text, so the first span's onClick
        // is called directly instead of clicking the view.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(resend);
        // The backend records a confirmation mail for the newly saved address, not the original
        // one.
        TestSupport.waitFor("the mail resent", () -> server.store().sentMails.contains("confirm ann@new.org"));
    }
}
