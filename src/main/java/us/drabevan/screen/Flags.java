/*
 * Bit masks: each value is a distinct power of two from 1 to 64, so flags combine with OR and test
 * with AND.
 */
package us.drabevan.screen;

public class Flags {

    public static final int MUST_SHOW_RATE_DIALOG = 1;

    public static final int MUST_CLICK_BUTTON_PREMIUM = 1 << 1;
    public static final int MUST_SHOW_TOOLTIPS = 1 << 2;
    public static final int NEVERMIND_SHOW_TOUCHES = 1 << 3;

    public static final int CHANGING_LANGUAGE = 16;
    public static final int PAUSED_ON_SCREEN_OFF = 32;
    public static final int MUST_REREAD_VIDEOS = 64;
}
