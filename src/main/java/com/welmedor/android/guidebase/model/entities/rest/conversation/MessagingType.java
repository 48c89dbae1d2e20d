/*
 * Names message kinds as int constants numbered 0 through 14 without gaps, covering plain
 * messages, listing and trip offers from either side, acceptance, cancellation, rejection,
 * adjustments, payment states, ready and finished.
 */
package com.welmedor.android.guidebase.model.entities.rest.conversation;

public class MessagingType {

    /**
     * Each value is distinct, so one int identifies exactly one kind.
     */
    public static final int REGULAR_MESSAGE     = 0;
    public static final int EXPLORER_OFFER_LISTING  = 1;
    public static final int EXPLORER_OFFER_TRIP     = 2;
    public static final int GUIDE_OFFER_LISTING     = 3;
    public static final int GUIDE_OFFER_TRIP        = 4;
    public static final int EXPLORER_ACCEPTED   = 5;
    public static final int EXPLORER_CANCELED   = 6;
    public static final int GUIDE_CANCELED      = 7;
    public static final int GUIDE_REJECT        = 8;
    public static final int GUIDE_ADJUST_OFFER  = 9;
    public static final int PAYMENT_PENDING     = 10;
    public static final int PAYMENT_FAILED      = 11;
    public static final int READY               = 12;
    public static final int FINISHED            = 13;
    public static final int GUIDE_ADJUST_DETAILS= 14;

}
