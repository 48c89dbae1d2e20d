/*
 * Base for the app's edit texts. Every text set through the overridden setText is passed, with the
 * view, to Typefaces.apply right after TextView stores it; CobeMaterialEditText inherits this.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TypefaceEditText extends EditText {

    public TypefaceEditText(Context context) {
        super(context);
    }

    public TypefaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypefaceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        Typefaces.apply(this, text);
    }
}
