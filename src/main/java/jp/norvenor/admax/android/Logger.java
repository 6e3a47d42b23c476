package jp.norvenor.admax.android;

import android.util.Log;

/**
 * Writes the library's trace, debug and error lines to android.util.Log under one tag.
 */
public class Logger {
  private static final String TAG = "jp.norvenor.admax.android";

  /**
   * Logs the name of the method that called trace.
   */
  public static void trace() {
    Log.v(TAG, caller());
  }

  /**
   * Logs the name of the method that was entered.
   */
  public static void enter() {
    Log.v(TAG, caller());
  }

  public static void debug(String message) {
    Log.d(TAG, message);
  }

  public static void error(String message) {
    Log.e(TAG, String.valueOf(message));
  }

  public static void error(String message, Throwable e) {
    Log.e(TAG, message, e);
  }

  private static String caller() {
    // 0 is getStackTrace, 1 is caller, 2 is trace or enter, 3 is the method that called them.
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    if (stack.length < 4) return "";
    return stack[3].getClassName() + "." + stack[3].getMethodName();
  }
}
