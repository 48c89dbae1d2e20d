/*
 * Compound view of an icon text beside an edit field with an optional border, set up from the
 * BorderIconEditText XML attributes and adjusted later by setters that forward to the inner views.
 * When inflated with attributes it applies icon, hint, colors, sizes, border style and padding,
 * then disables editing, so the field stays read-only until a caller runs setEditMode(true). A
 * view built in code skips all of that, including the read-only step. isEnabled reports the inner
 * field's state rather than the container's.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.utils.ResourceUtils;

public class BorderIconEditText extends LinearLayout {

    private TypefaceTextView mTextIcon;
    private TypefaceEditText mEditText;

    public BorderIconEditText(Context context) {
        super(context);
        init(context, null);
    }

    public BorderIconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BorderIconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_border_icon_edit_text, this);

        setOrientation(LinearLayout.HORIZONTAL);

        mTextIcon = (TypefaceTextView) findViewById(R.id.content_border_listing_icon);
        mEditText = (TypefaceEditText) findViewById(R.id.content_border_listing_edit_text);

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BorderIconEditText, 0, 0);
            try {
                // Zero is the unset value for every dimension and color read here, so an explicit
                // 0 leaves the layout's value or, for padding, gives the 10dp default.
                int mPadding = typedArray.getDimensionPixelSize(R.styleable.BorderIconEditText_a3_padding, 0);
                boolean mShowBorder = typedArray.getBoolean(R.styleable.BorderIconEditText_a8_showBorder, true);
                float mIconSize = typedArray.getDimension(R.styleable.BorderIconEditText_a1_iconSize, 0);
                int mIconColor = typedArray.getColor(R.styleable.BorderIconEditText_a2_iconColor, 0);
                float mTextSize = typedArray.getDimension(R.styleable.BorderIconEditText_a6_textSize, 0);
                String mTextHint = typedArray.getString(R.styleable.BorderIconEditText_a4_textHint);
                String mIcon = typedArray.getString(R.styleable.BorderIconEditText_a0_icon);
                // -1 marks an absent borderType, which lands in the silver branch below.
                int mBorderType = typedArray.getInt(R.styleable.BorderIconEditText_a9_borderType, -1);
                int mTextHintColor = typedArray.getColor(R.styleable.BorderIconEditText_a7_textHintColor, 0);
                int mTextColor = typedArray.getColor(R.styleable.BorderIconEditText_a5_textColor, 0);

                if (!TextUtils.isEmpty(mIcon)) {
                    mTextIcon.setText(mIcon);
                }

                if (!TextUtils.isEmpty(mTextHint)) {
                    mEditText.setHint(mTextHint);
                }

                if (mTextColor != 0) {
                    mEditText.setTextColor(mTextColor);
                }

                if (mTextHintColor != 0) {
                    mEditText.setHintTextColor(mTextHintColor);
                }

                if (mTextSize != 0) {
                    // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from
                    // being scaled a second time as sp.
                    mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                }

                if (mIconColor != 0) {
                    mTextIcon.setTextColor(mIconColor);
                }

                if (mIconSize != 0) {
                    mTextIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIconSize);
                }

                if (mShowBorder) {
                    // Border type 2 is the dark border
                    if (mBorderType == 2) {
                        setBackgroundResource(R.drawable.dark_border);
                    }
                    else {
                        setBackgroundResource(R.drawable.silver_border);
                    }
                }

                // Padding is applied only at runtime, not in the layout editor preview; an absent
                // or zero padding gives 10dp on every side.
                if (!isInEditMode()) {
                    if (mPadding != 0) {
                        setPadding(mPadding, mPadding, mPadding, mPadding);
                    }
                    else {
                        int defaultPadding = (int) ResourceUtils.dpToPx(context, 10);
                        setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
                    }
                }

            }
            finally {
                typedArray.recycle();
            }

            // Sits after the try, so it runs only for views given attributes and only once those
            // attributes were applied.
            setEditMode(false);
        }
    }

    /**
     * Converts paddingInDp with ResourceUtils.dpToPx, truncates it to int and applies it to all
     * four sides.
     */
    public void setPadding(Context mContext, int paddingInDp) {
        int px = (int) ResourceUtils.dpToPx(mContext, paddingInDp);
        setPadding(px, px, px, px);
    }

    /**
     * Focusability and enabled state change together, so false both blocks typing and stops the
     * field taking focus on touch.
     */
    public void setEditMode(boolean mode) {
        mEditText.setFocusable(mode);
        mEditText.setFocusableInTouchMode(mode);
        mEditText.setEnabled(mode);
    }

    /**
     * The raw type is set first, then setInputType, which on a TextView also installs the matching
     * key listener for digits.
     */
    public void setNumberInputType() {
        mEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setInputType(int type) {
        mEditText.setInputType(type);
    }

    public void setIcon(int res) {
        mTextIcon.setText(res);
    }

    /**
     * This size is in sp, the TextView default unit, unlike the pixel value read from XML.
     */
    public void setIconSize(float size) {
        mTextIcon.setTextSize(size);
    }

    public void setIconColor(int color) {
        mTextIcon.setTextColor(color);
    }

    public void setText(Spanned text) {
        mEditText.setText(text);
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    /**
     * Also sp, while the XML path sets pixels.
     */
    public void setTextSize(float size) {
        mEditText.setTextSize(size);
    }

    public void setTextColor(int color) {
        mEditText.setTextColor(color);
    }

    public void setTextHintColor(int color) {
        mEditText.setHintTextColor(color);
    }

    /**
     * Turning the border on always uses silver, whatever borderType the XML set; turning it off
     * clears the whole background.
     */
    public void setShowBorder(boolean showBorder) {
        if (showBorder) {
            setBackgroundResource(R.drawable.silver_border);
        }
        else {
            setBackground(null);
        }
    }

    /**
     * Reports the inner field's state, so after setEditMode(false) this view reads as disabled
     * even though the container itself was never disabled.
     */
    @Override public boolean isEnabled() {
        return mEditText.isEnabled();
    }

    public void addTextChangedListener(@NonNull TextWatcher textWatcher) {
        mEditText.addTextChangedListener(textWatcher);
    }

    public void removeTextChangedListener(@NonNull TextWatcher textWatcher) {
        mEditText.removeTextChangedListener(textWatcher);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setHint(String string) {
        mEditText.setHint(string);
    }
}
