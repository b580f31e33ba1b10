/*
 * Compares the running device's SDK_INT with fixed API levels once, when the class loads, and
 * keeps each result as a constant.
 */
package us.drabevan.screen.helpers;

import android.os.Build;

import static android.os.Build.VERSION.SDK_INT;

public final class SdkHelper {


    /**
     * LOLLIPOP_MR1 is API 22; the others compare with M (23), N (24), N_MR1 (25), O (26), Q (29),
     * R (30), S (31) and UPSIDE_DOWN_CAKE (34).
     */
    public static final boolean isLessOrEquals22 = SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;

    /**
     * Exact match: true on API 26 only, unlike isGreaterOrEquals26.
     */
    public static final boolean isEquals26 = SDK_INT == Build.VERSION_CODES.O;
    public static final boolean isGreaterOrEquals23 = SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean isGreaterOrEquals24 = SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean isGreaterOrEquals25 = SDK_INT >= Build.VERSION_CODES.N_MR1;
    public static final boolean isGreaterOrEquals26 = SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean isGreaterOrEquals29 = SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean isGreaterOrEquals30 = SDK_INT >= Build.VERSION_CODES.R;
    public static final boolean isGreaterOrEquals31 = SDK_INT >= Build.VERSION_CODES.S;
    public static final boolean isGreaterOrEquals34 = SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

    /**
     * The private constructor stops instances from being made.
     */
    private SdkHelper() {
    }
}
