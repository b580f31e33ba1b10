// Stand-in for the serenegiant utils library's BuildCheck (Android version checks).
package com.serenegiant.utils;

import android.os.Build;

public final class BuildCheck {

    private BuildCheck() {
    }

    /**
     * API 21 (Lollipop) or later, where MediaProjection exists.
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
