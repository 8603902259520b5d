package com.samsung.android.sdk.friends.f;

import java.util.List;

public final class a {
  /**
   * Returns -1 for a null list so callers can tell a null list from an empty one.
   */
  public static <T> int a(List<T> list) {
    return (list != null) ? list.size() : -1;
  }
}
