package com.welmedor.android.guidebase.model.entities.rest.verification;

/**
 * Lists four states; Verification's code mappings produce only the last three, never NONE.
 */
public enum VerificationState {
    NONE,
    NOT_VERIFIED,
    PENDING,
    VERIFIED
}
