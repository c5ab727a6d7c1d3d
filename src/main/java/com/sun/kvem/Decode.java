package com.sun.kvem;

import java.util.StringTokenizer;

/**
 * Parses the number lists of device properties.
 */
public class Decode {

    /**
     * The integers of a list separated by spaces, tabs, commas or semicolons, e.g. "10, 20;30";
     * <code>dflt</code> when the list is null. A token that is not a number throws
     * NumberFormatException.
     */
    public static int[] parseIntList(String list, int[] dflt) {
        if (list == null) {
            return dflt;
        }
        StringTokenizer st = new StringTokenizer(list, " \t,;");
        int[] values = new int[st.countTokens()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt(st.nextToken());
        }
        return values;
    }
}
