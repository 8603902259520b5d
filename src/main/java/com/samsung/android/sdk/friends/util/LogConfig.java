package com.samsung.android.sdk.friends.util;

import android.os.SystemProperties;
import android.util.Log;

import java.util.Locale;

final class LogConfig {
  final int level = readLevel();
  
  private final boolean safeString;
  
  /**
   * Dots and dashes are stripped from the version, so the tag prefix is "FSdk|131314|".
   */
  private final String tagPrefix = "FSdk|" + "1.3.1.14".replaceAll("[.-]", "") + "|";
  
  LogConfig() {
    boolean safe;
    // The default is the inverse of isDebugBuild(). The property overrides it only when it is
    // exactly "true" or "false".
    boolean defaultSafe = !BuildType.isDebugBuild();
    String value = SystemProperties.get("debug.mate.log.safe_string", "");
    if ("false".equals(value)) {
      safe = false;
    } else if ("true".equals(value)) {
      safe = true;
    } else {
      safe = defaultSafe;
    }
    this.safeString = safe;
  }
  
  static String format(String format, Object... args) {
    return String.format(Locale.getDefault(), format, args);
  }
  
  private static boolean isDebugLevelRaised() {
    String value = SystemProperties.get("ro.debug_level", "");
    return (value.equals("0x494d") || value.equals("0x4948"));
  }
  
  // Level: 0 none, 1 error, 2 warning, 3 info, 4 debug, 5 verbose
  private int readLevel() {
    // An unset property gives the default: 2, or 3 when isDebugBuild() or isDebugLevelRaised() is
    // true. An unrecognised value maps to -1 and also falls back to that default.
    int level;
    int defaultLevel = 2;
    if (BuildType.isDebugBuild() || isDebugLevelRaised())
      defaultLevel = 3; 
    String value = SystemProperties.get("debug.mate.log.sdk", "");
    if ("".equals(value))
      return defaultLevel; 
    if ("none".equals(value)) {
      level = 0;
    } else if ("error".equals(value)) {
      level = 1;
    } else if ("warning".equals(value)) {
      level = 2;
    } else if ("info".equals(value)) {
      level = 3;
    } else if ("debug".equals(value)) {
      level = 4;
    } else if ("verbose".equals(value)) {
      level = 5;
    } else {
      level = -1;
    } 
    if (level < 0 || level >= 6)
      level = defaultLevel; 
    return level;
  }
  
  final void warn(String tag, String message, Object... args) {
    // Warning output needs level 2 or higher.
    if (message != null && this.level >= 2) {
      message = args.length > 0 ? format(message, args) : message;
      Log.w(tag(tag), message);
    } 
  }
  
  String tag(String tag) {
    return this.tagPrefix + tag;
  }
}
