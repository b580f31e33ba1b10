/*
 * Validates a single boxed number against a rule chosen by an integer kind fixed at construction.
 * Depending on kind, the value must be a non-negative Long, a strictly positive Long, or a Double
 * within the closed range 0 to 1.
 */
package unnamed;

import com.yandex.div.json.expressions.Expression;
import com.yandex.div2.DivSizeUnit;
import com.yandex.div2.DivVideoSource;
import com.yandex.div2.DivVideoTemplate;
import com.yandex.div2.DivVisibilityAction;
import com.yandex.div2.DivVisibilityActionTemplate;
import com.yandex.div2.DivWrapContentSizeTemplate;

public final class SizeValidator implements Validator {
    public final int kind;

    public SizeValidator(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean checkValue(Object o) {
        // As in the other cases, a null argument or a boxed type other than the one the branch
        // casts to throws instead of returning false.
        int i = this.kind;
        boolean z = false;
        // The static field reads only make sure the owning class is initialized.
        switch (i) {
            case 0:
                return ((Long) o).longValue() >= 0;
            case 1:
                long longValue = ((Long) o).longValue();
                VideoResolutionSpec resolutionSpec = DivVideoSource.Resolution.d;
                // Strictly positive: 0 is rejected, 1 is accepted.
                return longValue > 0;
            case 2:
                double doubleValue = ((Double) o).doubleValue();
                Expression<Double> expression = DivVideoTemplate.Q;
                // Closed range, so 0.0 and 1.0 pass; NaN fails because its comparisons are false.
                return (0.0d <= doubleValue && doubleValue <= 1.0d) ? true : z;
            case 3:
                long longValue2 = ((Long) o).longValue();
                Expression<Double> expression2 = DivVideoTemplate.Q;
                return longValue2 >= 0 ? true : z;
            case 4:
                long longValue3 = ((Long) o).longValue();
                Expression<Boolean> expression3 = DivVisibilityAction.l;
                return longValue3 >= 0 ? true : z;
            case 5:
                long longValue4 = ((Long) o).longValue();
                Expression<Boolean> expression4 = DivVisibilityActionTemplate.k;
                return longValue4 >= 0 ? true : z;
            // Any kind other than 0 to 5, for example 6 or -1, applies the non-negative Long test.
            default:
                long longValue5 = ((Long) o).longValue();
                Expression<DivSizeUnit> expression5 = DivWrapContentSizeTemplate.ConstraintSizeTemplate.c;
                return longValue5 >= 0 ? true : z;
        }
    }
}
