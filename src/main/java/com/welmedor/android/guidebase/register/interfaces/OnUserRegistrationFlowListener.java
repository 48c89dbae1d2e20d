package com.welmedor.android.guidebase.register.interfaces;

import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.model.entities.LanguageWrapper;

import java.util.List;

/**
 * Listener used for communication between fragments at the user registration flow.
 */
public interface OnUserRegistrationFlowListener {
    void onUserFirstStepRegistration(@NonNull String firstName, @NonNull String lastName);

    void onUserSecondStepRegistration(@NonNull String email,
                                      @NonNull String password,
                                      @NonNull String phone);

    void onUserThirdStepRegistration(
            @NonNull LanguageWrapper nativeLanguage,
            @NonNull List<LanguageWrapper> otherLanguages,
            @NonNull String address);
}
