/*
 * Null-tolerant checks for blank text and lenient integer parsing.
 */
package ru.seltevo.common;

public class Utils {
    public static boolean isBlankString(String value) {
        return value == null || value.isBlank();
    }

    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Null, blank, non-numeric and out-of-range text all give 0, the same result as a real
            // "0".
            return 0;
        }
    }
}
