/*
 * Parses a date strictly by a pattern and returns null when the text does not fit.
 */
package ru.seltevo.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static Date parseDate(String value, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Strict parsing rejects impossible dates such as 31.02.2020 instead of rolling them over
        // into March.
        format.setLenient(false);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
