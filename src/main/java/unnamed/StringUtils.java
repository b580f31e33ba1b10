/*
 * Static wrappers over String concatenation, single-character replacement and prefix matching,
 * with a private constructor that blocks instantiation.
 */
package unnamed;

/**
 * String helpers that the app's file-name code uses.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    public static String replace(String text, char oldChar, char newChar) {
        return text.replace(oldChar, newChar);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        // This returns false, rather than throwing, when the prefix is longer than the text. For
        // example, "VID_1" with prefix "vid" and ignoreCase true gives true.
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
