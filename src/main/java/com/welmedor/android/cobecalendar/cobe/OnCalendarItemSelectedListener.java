package com.welmedor.android.cobecalendar.cobe;

import android.support.annotation.NonNull;

import com.welmedor.android.cobecalendar.cobe.model.CellModel;

/**
 * A callback which is called to notify listeners that a calendar cell has been clicked
 */
public interface OnCalendarItemSelectedListener {

    /**
     * Called when cell item is selected (each cell represent a single day on calendar)
     *
     * @param cellModel contains the selected date and if it has any trip or listing info.
     */
    void onCalendarItemSelected(@NonNull CellModel cellModel);

}
