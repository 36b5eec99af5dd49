/*
 * Turns dates into yyyy-MM-dd HH:mm:ss text and back, in the JVM's default time zone, with a new
 * SimpleDateFormat on each call because that class is not thread-safe.
 */
package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts to the second, in one pattern.
 */
public class SWCDateTimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date) {
        return new SimpleDateFormat(PATTERN).format(date);
    }

    public static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat(PATTERN).parse(text);
    }
}
