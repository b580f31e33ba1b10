package us.drabevan.screen.utils;

/**
 * Accepts only characters that a file name may hold: no path separators, no characters reserved
 * by common file systems (" * : < > ? \ / |) and no control characters.
 */
public final class FilenameValidator {
    private static final String RESERVED = "\"*:<>?\\/|";

    private FilenameValidator() {
    }

    public static boolean validateInput(char c) {
        return c >= ' ' && RESERVED.indexOf(c) < 0;
    }

    public static boolean validateInput(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!validateInput(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
