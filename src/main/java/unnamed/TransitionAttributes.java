/*
 * Holds platform attribute-ID arrays, one per transition XML element type (base transition, bounds
 * change, visibility, fade, transform, slide, set, arc and pattern motion). A styled-attribute
 * lookup reads each value by its position in the array.
 */
package unnamed;

import android.annotation.SuppressLint;

/**
 * Suppresses lint warnings about platform attribute constants newer than the minimum SDK being
 * inlined.
 */
@SuppressLint("InlinedApi")
public class TransitionAttributes {
    /**
     * Positions matter: a lookup reads interpolator at 0, duration at 1, startDelay at 2 and
     * matchOrder at 3.
     */
    public static final int[] transitionAttributes = new int[] {
            android.R.attr.interpolator,
            android.R.attr.duration,
            android.R.attr.startDelay,
            android.R.attr.matchOrder
    };

    public static final int[] changeBoundsAttributes = new int[] {
            android.R.attr.resizeClip
    };

    public static final int[] visibilityAttributes = new int[] {
            android.R.attr.transitionVisibilityMode
    };

    public static final int[] fadeAttributes = new int[] {
            android.R.attr.fadingMode
    };

    public static final int[] changeTransformAttributes = new int[] {
            android.R.attr.reparent,
            android.R.attr.reparentWithOverlay
    };

    public static final int[] slideAttributes = new int[] {
            android.R.attr.slideEdge
    };

    public static final int[] transitionSetAttributes = new int[] {
            android.R.attr.transitionOrdering
    };

    /**
     * Index 0 is the minimum horizontal angle, 1 the minimum vertical angle and 2 the maximum
     * angle.
     */
    public static final int[] arcMotionAttributes = new int[] {
            android.R.attr.minimumHorizontalAngle,
            android.R.attr.minimumVerticalAngle,
            android.R.attr.maximumAngle
    };

    public static final int[] pathMotionAttributes = new int[] {
            android.R.attr.patternPathData
    };
}
