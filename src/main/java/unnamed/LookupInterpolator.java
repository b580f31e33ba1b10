/*
 * Maps an input in 0..1 onto a table of evenly spaced samples, interpolating linearly between the
 * two nearest entries and clamping inputs outside that range.
 */
package unnamed;

import android.view.animation.Interpolator;

public abstract class LookupInterpolator implements Interpolator {
    public final float[] values;
    public final float step;
    public LookupInterpolator(float[] elementalValues) {
        values = elementalValues;
        step = 1.0f / (values.length - 1);
    }
    @Override public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0.0f) {
            return 0.0f;
        }
        // With 5 values, input 0.6 gives position 2 and offset 0.4, so the result is values[2]
        // plus 0.4 of the gap to values[3].
        int position = Math.min((int) ((values.length - 1) * input), values.length - 2);
        float quantized = position * step;
        float difference = (input - quantized) / step;
        return values[position] + difference * (values[position + 1] - values[position]);
    }
}
