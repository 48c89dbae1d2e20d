/*
 * Text views built in code or inflated get the same treatment: each text set through the
 * two-argument setText is passed, with the view, to Typefaces.apply. SlidingTabLayout uses this
 * class for its default tabs.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        Typefaces.apply(this, text);
    }
}
