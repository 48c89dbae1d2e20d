/*
 * Logger whose d methods ignore the message and any arguments.
 */
package com.welmedor.android.cobecalendar.square;

/** No-op logger. */
final class Logr {
  public static void d(String msg, Object... args) {
  }

  public static void d(String msg) {
  }
}
