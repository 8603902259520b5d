package com.samsung.android.sdk.friends.f;

import android.util.Log;

/**
 * Static log front end. Every method does nothing when the system property stub_enabled is "true",
 * because a then stays null.
 */
public final class Logger {
  private static e a;
  
  static {
    if ("true".equals(System.getProperty("stub_enabled")) ^ true)
      a = new e(); 
  }
  
  public static void debug(String tag, String message, Object... args) {
    if (a != null) {
      e logger = a;
      // Debug output needs level 4 or higher. Verbose needs level 5.
      if (message == null || logger.a < 4)
        return; 
      String text = args.length > 0 ? e.a(message, args) : message;
      Log.d(logger.a(tag), text);
    } 
  }
  
  public static void error(String tag, String message, Object... args) {
    if (a != null) {
      e logger = a;
      // Error output is dropped only when the level is 0 or below.
      if (message == null || logger.a <= 0)
        return; 
      String text = args.length > 0 ? e.a(message, args) : message;
      Log.e(logger.a(tag), text);
    } 
  }
  
  public static void a(String tag, Throwable throwable) {
    if (a != null) {
      e logger = a;
      if (throwable != null) {
        // The exception class name is logged at warning level. The stack trace is printed only at
        // debug level or higher.
        logger.a(tag, "Exception: " + throwable.getClass().getSimpleName(), new Object[0]);
        if (logger.a >= 4)
          throwable.printStackTrace(); 
      } 
    } 
  }
  
  public static boolean isDebugEnabled() {
    return a != null && a.a >= 5;
  }
  
  public static void verbose(String tag, String message, Object... args) {
    if (a != null) {
      e logger = a;
      if (message == null || logger.a < 5)
        return; 
      String text = args.length > 0 ? e.a(message, args) : message;
      Log.v(logger.a(tag), text);
    } 
  }
  
  public static void warn(String tag, String message, Object... args) {
    if (a != null)
      a.a(tag, message, args); 
  }
  
  public static void info(String tag, String message, Object... args) {
    if (a != null) {
      e logger = a;
      // Info output needs level 3 or higher.
      if (message == null || logger.a < 3)
        return; 
      String text = args.length > 0 ? e.a(message, args) : message;
      Log.i(logger.a(tag), text);
    } 
  }
}
