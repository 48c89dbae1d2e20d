package com.welmedor.android.guidebase.common.views.spannables;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

// A clickable span drawn as a link (link colour, underlined) or as the plain text
public abstract class ActionClickableSpan extends ClickableSpan {

    private final boolean mWithLink;

    public ActionClickableSpan(boolean withLink) {
        mWithLink = withLink;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        if (mWithLink) {
            super.updateDrawState(paint);
        } else {
            paint.setUnderlineText(false);
        }
    }
}
