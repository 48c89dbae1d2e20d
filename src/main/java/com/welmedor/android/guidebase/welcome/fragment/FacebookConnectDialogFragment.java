/*
 * Dialog whose positive and neutral buttons both lead to onClick, which maps neutral to a guide
 * sign-up and positive to an explorer sign-up, while cancel only closes the dialog. If an opened
 * Facebook session exists, its token goes to Ballista's Facebook registration. On success, the
 * backend access data and the Facebook token are stored, the user's profile is fetched and logged
 * into UserSession, and the main screen starts as a fresh task. A failure in either request is
 * shown as a toast and nothing further runs.
 */
package com.welmedor.android.guidebase.welcome.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.facebook.Session;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.AccessTokenResponseModel;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;

/**
 * Shown when the Facebook account has no Guidebase account yet: offers to sign up with it
 * as an explorer or as a guide.
 */
public class FacebookConnectDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.entry_facebook_connect_title)
                .setMessage(R.string.entry_facebook_connect_message)
                .setPositiveButton(R.string.entry_sign_up_explorer, this)
                .setNeutralButton(R.string.entry_sign_up_guide, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Session session = Session.getActiveSession();
        // With no opened session the click does nothing, and the dialog still closes, as
        // AlertDialog buttons dismiss it.
        if (session != null && session.isOpened()) {
            UserType userType = (which == DialogInterface.BUTTON_NEUTRAL) ? UserType.GUIDE : UserType.EXPLORER;
            // The Activity is captured now and passed to static helpers, so the network callbacks
            // hold the Activity rather than this dialog fragment, which closes as soon as the
            // button is clicked.
            registerWithFacebook(getActivity(), userType, session.getAccessToken());
        }
    }

    private static void registerWithFacebook(@NonNull final Activity activity, @NonNull UserType userType,
                                             @NonNull final String accessToken) {
        Ballista.getInstance(activity).registerUserWithFacebook(userType, accessToken, new ResponseListener<AccessTokenResponseModel>() {
            @Override
            public void onResponse(AccessTokenResponseModel data) {
                // Both credentials are stored before the profile request is sent, so they stay
                // saved even if that request fails.
                CorePreferences.setBackendAccessInformation(activity, data);
                CorePreferences.setFacebookAccessToken(activity, accessToken);
                requestUserInfo(activity);
            }

            @Override
            public void onError(Object error) {
                VolleyErrorHelper.handleErrorWithToast(error, activity);
            }
        });
    }

    private static void requestUserInfo(@NonNull final Activity activity) {
        Ballista.getInstance(activity).requestMyProfile(new ResponseListener<GuidebaseUser>() {
            @Override
            public void onResponse(GuidebaseUser data) {
                UserSession.getInstance().login(data);

                Intent intent = new Intent(activity, MainNavigationActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the current task, so Back
                // from the main screen cannot return to the welcome flow.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onError(Object error) {
                VolleyErrorHelper.handleErrorWithToast(error, activity);
            }
        });
    }
}
