/*
 * Treats both null and zero-length character sequences as empty.
 */
package com.ixderex.music.cache.crypto;

import android.support.annotation.Nullable;

public class EmptyChecker {
    public static boolean isEmpty(@Nullable CharSequence untrusted) {
        return !(untrusted != null && untrusted.length() > 0);
    }
}
