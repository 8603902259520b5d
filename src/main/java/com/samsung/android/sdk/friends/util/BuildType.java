package com.samsung.android.sdk.friends.util;

import android.os.Build;

/**
 * Whether the device runs a debug build of the system (eng or userdebug).
 */
final class BuildType {
  static boolean isDebugBuild() {
    return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
  }
}
