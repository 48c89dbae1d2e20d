/*
 * Adds only the two inflation constructors to TypefaceEditText, so it behaves exactly like that
 * class, including handing each new text to Typefaces.apply.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.util.AttributeSet;

public class CobeMaterialEditText extends TypefaceEditText {

    public CobeMaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CobeMaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
