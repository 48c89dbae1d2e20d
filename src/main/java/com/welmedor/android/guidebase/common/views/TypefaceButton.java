/*
 * The two-argument setText overload is the one TextView's other setText variants call. Overriding
 * it hands each new text, together with this button, to Typefaces.apply.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TypefaceButton extends Button {

    public TypefaceButton(Context context) {
        super(context);
    }

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypefaceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * super runs first so the new text is already in place when Typefaces.apply sees the view.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        Typefaces.apply(this, text);
    }
}
