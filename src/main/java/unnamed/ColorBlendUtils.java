/*
 * Blends ARGB color ints in integer math: compositeColors derives a combined alpha, then runs each
 * color channel through compositeComponent with it.
 */
package unnamed;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;

public final class ColorBlendUtils {

    /**
     * Composite two potentially translucent colors over each other and returns the result.
     */
    @ColorInt
    public static int compositeColors(@ColorInt final int foreground, @ColorInt final int background) {
        final int bgAlpha = Color.alpha(background);
        final int fgAlpha = Color.alpha(foreground);
        // Two alphas of 128 give 255 - (127 * 127) / 255 = 255 - 63 = 192; an opaque layer on
        // either side gives 255.
        final int a = 0xFF - (((0xFF - fgAlpha) * (0xFF - bgAlpha)) / 0xFF);
        final int r = compositeComponent(Color.red(foreground), fgAlpha,
                Color.red(background), bgAlpha, a);
        final int g = compositeComponent(Color.green(foreground), fgAlpha,
                Color.green(background), bgAlpha, a);
        final int b = compositeComponent(Color.blue(foreground), fgAlpha,
                Color.blue(background), bgAlpha, a);
        return Color.argb(a, r, g, b);
    }

    /**
     * Set the alpha component of {@code color} to be {@code alpha}.
     */
    @ColorInt
    public static int withAlpha(@ColorInt final int color, @IntRange(from = 0, to = 255) final int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Alpha lands in bits 24 to 31; values from 128 up make the int negative, which is still a
        // valid color.
        return (color & 0x00ffffff) | (alpha << 24);
    }

    public static int compositeComponent(@IntRange(from = 0, to = 255) final int fgC,
                                         @IntRange(from = 0, to = 255) final int fgA,
                                         @IntRange(from = 0, to = 255) final int bgC,
                                         @IntRange(from = 0, to = 255) final int bgA,
                                         @IntRange(from = 0, to = 255) final int a) {
        // A result alpha of 0 would make the divisor 0.
        if (a == 0) return 0;
        // fgC 255, fgA 128 over bgC 0, bgA 128 with a 192 gives 8323200 / 48960 = 170, truncated.
        return ((0xFF - fgA) * (bgC * bgA) + fgC * 0xFF * fgA) / (a * 0xFF);
    }
}
