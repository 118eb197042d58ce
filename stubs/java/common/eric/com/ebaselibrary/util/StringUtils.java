/*
 * Stand-in for the maker's base library (not served by any registry): the string helpers the
 * app's code calls, written from those calls.
 */
package common.eric.com.ebaselibrary.util;

public class StringUtils {

    /**
     * true for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * true when both are null or both hold the same text.
     */
    public static boolean isEquals(String actual, String expected) {
        return actual == null ? expected == null : actual.equals(expected);
    }
}
