/*
 * Builds text with one clickable range and installs it in text views. Callers fill an InputObject
 * with a SpannableStringBuilder, the range bounds and a SpanClickListener. The addAction methods
 * attach a span over that range that hands the same InputObject back to the listener, and
 * setSpannableText makes each view deliver taps through LinkMovementMethod. The two create methods
 * run this sequence for verification messages: they join string resources with spaces, make the
 * second part clickable and share one builder among all given views.
 */
package com.welmedor.android.guidebase.common.views.spannables;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.settings.verification.activity.VerificationActivity;

public class SpannableClickTextUtils {

    public static void setSpannableText(TextView mTextView, SpannableStringBuilder stringBuilder, int highLightTextColor) {
        // Without this movement method, taps on the text never reach the span's onClick; the link
        // colour applies to spans that draw as links.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTextView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        mTextView.setLinkTextColor(highLightTextColor);
    }

    public static void addActionOnTextViewWithLink(final InputObject inputObject) {
        // The only difference from the method without a link is the true flag passed to
        // ActionClickableSpan; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
        // span.
        inputObject.getStringBuilder().setSpan(new ActionClickableSpan(true) {
            @Override
            public void onClick(View widget) {
                // The listener receives the whole InputObject, so it can read the tapped range and
                // text.
                inputObject.getSpanClickListener().onTextClick(inputObject);
            }
        }, inputObject.getStartSpan(), inputObject.getEndSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void addActionOnTextViewWithoutLink(final InputObject inputObject) {
        inputObject.getStringBuilder().setSpan(new ActionClickableSpan(false) {
            @Override
            public void onClick(View widget) {
                inputObject.getSpanClickListener().onTextClick(inputObject);
            }
        }, inputObject.getStartSpan(), inputObject.getEndSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The text is part one, a space, part two, a space and part three, with only part two
     * clickable. A tap starts VerificationActivity when the context is an Activity; with any other
     * context the tap does nothing.
     */
    public static void createVerificationSpanObject(@NonNull final Context context, TextView... textViews) {
        SpannableStringBuilder mStringBuilder = new SpannableStringBuilder();
        String mPartI = context.getString(R.string.verification_information_partI);
        String mPartII = context.getString(R.string.verification_information_partII);
        String mPartIII = context.getString(R.string.verification_information_partIII);
        mStringBuilder.append(mPartI);
        mStringBuilder.append(" ");
        mStringBuilder.append(mPartII);
        mStringBuilder.append(" ");
        mStringBuilder.append(mPartIII);

        // The +1 skips the space after part one; e.g. parts of length 10 and 6 give a span from 11
        // to 17, covering exactly part two.
        int mStartSpan = mPartI.length() + 1;
        int mEndSpan = mStartSpan + mPartII.length();
        InputObject inputObject = new InputObject();
        inputObject.setStartSpan(mStartSpan);
        inputObject.setEndSpan(mEndSpan);
        inputObject.setStringBuilder(mStringBuilder);
        inputObject.setSpanClickListener(new SpanClickListener() {
            @Override
            public void onTextClick(InputObject element) {
                if (context instanceof Activity) {
                    Activity mActivity = ((Activity) context);
                    mActivity.startActivity(new Intent(mActivity, VerificationActivity.class));
                    // Called right after startActivity so the animation applies to that
                    // transition.
                    mActivity.overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                }
            }
        });
        addActionOnTextViewWithLink(inputObject);

        int highLightColor = context.getResources().getColor(R.color.sunrise_red);
        // Every view gets the same builder and span, so a tap in any of them reaches the same
        // listener.
        for (TextView mTextView : textViews) {
            setSpannableText(mTextView, mStringBuilder, highLightColor);
        }

    }

    /**
     * Two-part variant: the second part is clickable and taps go to the caller's listener instead
     * of opening a screen.
     */
    public static void createResendEmailText(@NonNull Context context, SpanClickListener spanListener, TextView... textViews) {
        SpannableStringBuilder mStringBuilder = new SpannableStringBuilder();
        String mPartI = context.getString(R.string.verification_information_resend_partI);
        String mPartII = context.getString(R.string.verification_information_resend_partII);
        mStringBuilder.append(mPartI);
        mStringBuilder.append(" ");
        mStringBuilder.append(mPartII);

        // Same range rule: the span starts after part one and its space and ends at the end of the
        // text.
        int mStartSpan = mPartI.length() + 1;
        int mEndSpan = mStartSpan + mPartII.length();
        InputObject inputObject = new InputObject();
        inputObject.setStartSpan(mStartSpan);
        inputObject.setEndSpan(mEndSpan);
        inputObject.setStringBuilder(mStringBuilder);
        inputObject.setSpanClickListener(spanListener);
        addActionOnTextViewWithLink(inputObject);

        int highLightColor = context.getResources().getColor(R.color.sunrise_red);
        for (TextView mTextView : textViews) {
            setSpannableText(mTextView, mStringBuilder, highLightColor);
        }

    }

}
