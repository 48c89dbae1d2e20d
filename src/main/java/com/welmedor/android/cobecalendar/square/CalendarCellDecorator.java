package com.welmedor.android.cobecalendar.square;

import java.util.Date;

/**
 * Allows the client to decorate calendar cells for given dates.
 */
public interface CalendarCellDecorator {
  /**
   * Receives both the view and the date it shows, so styling can depend on the day.
   */
  void decorate(CalendarCellView cellView, Date date);
}
