/*
 * Returns a list's size, or -1 for null.
 */
package com.samsung.android.sdk.friends.util;

import java.util.List;

public final class Lists {
  public static <T> int sizeOf(List<T> list) {
    return (list != null) ? list.size() : -1;
  }
}
