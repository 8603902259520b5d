package com.samsung.android.sdk.friends.f;

import android.os.Build;

/**
 * Whether the device runs a debug build of the system (eng or userdebug).
 */
final class c {
  static boolean a() {
    return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
  }
}
