/*
 * Stand-in for the outside help-desk (Zendesk) SDK's StringUtils: length check and a
 * comma-separated list that reads back in order.
 */
package com.zendesk.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class StringUtils {

    public static boolean hasLength(String value) {
        return value != null && value.length() > 0;
    }

    public static Collection<String> fromCsv(String csv) {
        return hasLength(csv) ? new ArrayList<>(Arrays.asList(csv.split(","))) : new ArrayList<String>();
    }

    public static String toCsvString(List<String> values) {
        return String.join(",", values);
    }
}
