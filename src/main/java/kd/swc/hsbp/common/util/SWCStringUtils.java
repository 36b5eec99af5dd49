/*
 * Tells whether text is null or has no characters; blank text counts as not empty.
 */
package kd.swc.hsbp.common.util;

public class SWCStringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
