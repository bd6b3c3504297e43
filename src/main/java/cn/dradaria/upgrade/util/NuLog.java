/*
 * Writes every line under the single tag AppUpgrade, prefixing the caller's tag in brackets, so
 * d("WorkQueue", "x") prints "[WorkQueue]x".
 */
package cn.dradaria.upgrade.util;

import android.util.Log;

public class  NuLog {
  /**
   * Off until debug(true) is called. It gates only d and iDebug; i, w and e always log.
   */
  private static boolean DEBUG = false;
  private static final String TAG = "AppUpgrade";

  public static void debug(boolean isDebug) {
    DEBUG = isDebug;
  }


  public static void d(String tag, String message) {
    if (DEBUG) {
      Log.d(TAG, getMsg(tag, message));
    }
  }

  public static void i(String tag, String message) {
    Log.i(TAG, getMsg(tag, message));
  }
  public static void iDebug(String tag, String message) {
    if (DEBUG) {
      Log.i(TAG, getMsg(tag, message));
    }
  }
  public static void e(String tag, String message) {
      Log.e(TAG, getMsg(tag, message));
  }
  public static void w(String tag, String message) {
    Log.w(TAG, getMsg(tag, message));
  }

  private static String getMsg(String tag, String msg) {
    return "[" + tag + "]" + msg;
  }
}
