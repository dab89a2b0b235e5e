/*
 * Null-safe emptiness tests for collections and arrays.
 */
package com.ixderex.utils;

import java.util.Collection;

public class CollectionUtil {

    /**
     * null 或没有元素时返回 true
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        // A null array and a zero-length array both count as empty.
        return array == null || array.length == 0;
    }
}
