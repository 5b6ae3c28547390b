/*
 * Null-tolerant checks for emptiness and equality on text, collections and maps.
 */
package com.galvano.android.utils;

import java.util.Collection;
import java.util.Map;

public class ObjectUtils {

    /** null, an empty text, collection or map. */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        // Any other type, such as a number or an array, is never counted as empty, not even an
        // array of length zero.
        return object instanceof Map && ((Map<?, ?>) object).isEmpty();
    }

    public static boolean isEquals(Object a, Object b) {
        // Two nulls are equal and a null against a non-null is not; in every other case
        // a.equals(b) decides.
        return a == null ? b == null : a.equals(b);
    }
}
