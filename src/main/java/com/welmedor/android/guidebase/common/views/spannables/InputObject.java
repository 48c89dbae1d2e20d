/*
 * A plain mutable holder with getters and setters and no checks. It pairs a SpannableStringBuilder
 * with start and end offsets and a SpanClickListener. Any check of the offsets against the
 * builder's length is left to the code that reads it.
 */
package com.welmedor.android.guidebase.common.views.spannables;

import android.text.SpannableStringBuilder;

// A clickable part (start to end) of a text and what to do on a click
public class InputObject {

    /**
     * Both offsets stay 0 until set.
     */
    private int mStartSpan;
    private int mEndSpan;
    private SpannableStringBuilder mStringBuilder;
    private SpanClickListener mSpanClickListener;

    public int getStartSpan() {
        return mStartSpan;
    }

    public void setStartSpan(int startSpan) {
        mStartSpan = startSpan;
    }

    public int getEndSpan() {
        return mEndSpan;
    }

    public void setEndSpan(int endSpan) {
        mEndSpan = endSpan;
    }

    public SpannableStringBuilder getStringBuilder() {
        return mStringBuilder;
    }

    public void setStringBuilder(SpannableStringBuilder stringBuilder) {
        mStringBuilder = stringBuilder;
    }

    public SpanClickListener getSpanClickListener() {
        return mSpanClickListener;
    }

    public void setSpanClickListener(SpanClickListener spanClickListener) {
        mSpanClickListener = spanClickListener;
    }
}
