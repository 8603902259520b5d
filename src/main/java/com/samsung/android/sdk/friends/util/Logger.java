package com.samsung.android.sdk.friends.util;

import android.util.Log;

/**
 * Static log front end. Every method does nothing when the system property stub_enabled is "true",
 * because config then stays null.
 */
public final class Logger {
  private static LogConfig config;
  
  static {
    if (!"true".equals(System.getProperty("stub_enabled")))
      config = new LogConfig(); 
  }
  
  public static void debug(String tag, String message, Object... args) {
    if (config != null) {
      // Debug output needs level 4 or higher. Verbose needs level 5.
      if (message == null || config.level < 4)
        return; 
      String text = args.length > 0 ? LogConfig.format(message, args) : message;
      Log.d(config.tag(tag), text);
    } 
  }
  
  public static void error(String tag, String message, Object... args) {
    if (config != null) {
      // Error output is dropped only when the level is 0 or below.
      if (message == null || config.level <= 0)
        return; 
      String text = args.length > 0 ? LogConfig.format(message, args) : message;
      Log.e(config.tag(tag), text);
    } 
  }
  
  public static void exception(String tag, Throwable throwable) {
    if (config != null) {
      if (throwable != null) {
        // The exception class name is logged at warning level. The stack trace is printed only at
        // debug level or higher.
        config.warn(tag, "Exception: " + throwable.getClass().getSimpleName());
        if (config.level >= 4)
          throwable.printStackTrace(); 
      } 
    } 
  }
  
  public static boolean isDebugEnabled() {
    return config != null && config.level >= 5;
  }
  
  public static void verbose(String tag, String message, Object... args) {
    if (config != null) {
      if (message == null || config.level < 5)
        return; 
      String text = args.length > 0 ? LogConfig.format(message, args) : message;
      Log.v(config.tag(tag), text);
    } 
  }
  
  public static void warn(String tag, String message, Object... args) {
    if (config != null)
      config.warn(tag, message, args); 
  }
  
  public static void info(String tag, String message, Object... args) {
    if (config != null) {
      // Info output needs level 3 or higher.
      if (message == null || config.level < 3)
        return; 
      String text = args.length > 0 ? LogConfig.format(message, args) : message;
      Log.i(config.tag(tag), text);
    } 
  }
}
