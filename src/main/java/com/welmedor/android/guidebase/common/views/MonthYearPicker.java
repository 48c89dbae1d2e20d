/*
 * build must run before show or the getters, because it creates both pickers and the dialog. The
 * getters read the pickers' live values, so the OK and cancel listeners passed to build can call
 * them to get the user's choice.
 */
package com.welmedor.android.guidebase.common.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

// A dialog to pick a month (0-based) and a year from this year on, e.g. a card expiry
public class MonthYearPicker {

    /**
     * The year picker offers 21 values: the current year through the current year plus 20.
     */
    private static final int YEARS = 20;
    private final Activity mActivity;
    private NumberPicker mMonthPicker;
    private NumberPicker mYearPicker;
    private AlertDialog mDialog;

    public MonthYearPicker(Activity activity) {
        mActivity = activity;
    }

    public void build(DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        Calendar now = Calendar.getInstance();
        mMonthPicker = new NumberPicker(mActivity);
        mMonthPicker.setMinValue(0);
        mMonthPicker.setMaxValue(11);
        // getShortMonths can return a 13th entry; copying 12 keeps exactly one label per value
        // from 0 to 11.
        mMonthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        // Calendar.MONTH is 0-based, so January preselects value 0.
        mMonthPicker.setValue(now.get(Calendar.MONTH));
        mYearPicker = new NumberPicker(mActivity);
        mYearPicker.setMinValue(now.get(Calendar.YEAR));
        mYearPicker.setMaxValue(now.get(Calendar.YEAR) + YEARS);
        mYearPicker.setValue(now.get(Calendar.YEAR));

        LinearLayout layout = new LinearLayout(mActivity);
        layout.setGravity(Gravity.CENTER);
        layout.addView(mMonthPicker);
        layout.addView(mYearPicker);
        mDialog = new AlertDialog.Builder(mActivity).setView(layout)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .create();
    }

    public void show() {
        mDialog.show();
    }

    public int getSelectedYear() {
        return mYearPicker.getValue();
    }

    /**
     * The value is 0-based: March returns 2, so add 1 for the usual month number.
     */
    public int getSelectedMonth() {
        return mMonthPicker.getValue();
    }
}
