package com.welmedor.android.guidebase.register.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.welmedor.android.guidebase.R;

/**
 * A list row that is {@link Checkable} through its content_checkbox, so a tap on the row ticks it
 * (SelectLanguagesFragment toggles Checkable rows on item click).
 */
public class CheckableRowLayout extends LinearLayout implements Checkable {

    public CheckableRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CompoundButton getCheckBox() {
        return (CompoundButton) findViewById(R.id.content_checkbox);
    }

    @Override
    public void setChecked(boolean checked) {
        getCheckBox().setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return getCheckBox().isChecked();
    }

    @Override
    public void toggle() {
        getCheckBox().toggle();
    }
}
