package com.welmedor.android.guidebase.settings.privacy.listener;

/**
 * Listener for actions triggered on the privacy and security settings screen.
 */
public interface PrivacySecurityFragmentListener {

    /**
     * Called when the connect-to-Facebook button is pressed, passing the chosen connection type.
     */
    void onConnectToFacebookButtonPressed(int connectionType);
}
