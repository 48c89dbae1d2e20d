/*
 * Common serializable base for the calendar's model classes, such as CellModel.
 */
package com.welmedor.android.cobecalendar.cobe.model;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {
}
