/*
 * Validates single numeric values and lists, with an integer kind fixed at construction choosing
 * the rule. checkValue applies one of three tests to a boxed number: a Long at least zero, a Long
 * strictly above zero, or a Double within the closed range 0 to 1. isValid accepts a list only
 * when it holds at least one element. The two methods' explicit case labels do not overlap, so a
 * kind meant for one method falls into the other method's default branch if passed there.
 */
package unnamed;

import com.yandex.div.json.expressions.Expression;
import com.yandex.div2.DivAnimation;
import com.yandex.div2.DivFixedSize;
import com.yandex.div2.DivSeparator;
import com.yandex.div2.DivSeparatorTemplate;
import com.yandex.div2.DivShadowTemplate;
import com.yandex.div2.DivSizeUnit;
import com.yandex.div2.DivSlideTransitionTemplate;
import com.yandex.div2.DivSlider;
import com.yandex.div2.DivSliderTemplate;
import com.yandex.div2.DivState;
import com.yandex.div2.DivStateTemplate;
import com.yandex.div2.DivStretchIndicatorItemPlacementTemplate;
import com.yandex.div2.DivTabs;
import com.yandex.div2.DivTabsTemplate;
import com.yandex.div2.DivText;
import com.yandex.div2.DivTextTemplate;
import com.yandex.div2.DivTooltip;

import java.util.List;

public final class RangeValidator implements Validator, ListConstraint {
    /**
     * Set once in the constructor and read by both methods on every call, so one instance always
     * applies the same rule; any value without a case label, such as 24, 29 or a negative number,
     * takes the default branch.
     */
    public final int kind;

    public RangeValidator(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean checkValue(Object o) {
        int i = this.kind;
        // Never changes from false, so each ternary below returns exactly its comparison result.
        boolean z = false;
        // The static field reads only make sure the owning class is initialized.
        switch (i) {
            case 0:
                // Non-negative check: 0 and 5 pass, -1 fails, and so does Long.MIN_VALUE, because
                // no overflow is involved.
                return ((Long) o).longValue() >= 0;
            case 1:
                double doubleValue = ((Double) o).doubleValue();
                DivAnimation animation = DivSeparator.I;
                // Both ends are included, so 0.0 and 1.0 pass and 1.0000001 fails; NaN fails
                // because every comparison with NaN is false, while -0.0 passes because 0.0 <=
                // -0.0 is true in Java floating-point comparison.
                return (0.0d <= doubleValue && doubleValue <= 1.0d) ? true : z;
            case 2:
                double doubleValue2 = ((Double) o).doubleValue();
                DivAnimation templateAnimation = DivSeparatorTemplate.H;
                return (0.0d <= doubleValue2 && doubleValue2 <= 1.0d) ? true : z;
            case 4:
                double doubleValue3 = ((Double) o).doubleValue();
                Expression<Double> expression = DivShadowTemplate.e;
                return (0.0d <= doubleValue3 && doubleValue3 <= 1.0d) ? true : z;
            case 5:
                long longValue = ((Long) o).longValue();
                Expression<Long> expression2 = DivSlideTransitionTemplate.f;
                return longValue >= 0 ? true : z;
            case 6:
                long longValue2 = ((Long) o).longValue();
                Expression<Double> expression3 = DivSlider.Q;
                return longValue2 >= 0 ? true : z;
            case 7:
                double doubleValue4 = ((Double) o).doubleValue();
                Expression<Double> expression4 = DivSliderTemplate.P;
                return (0.0d <= doubleValue4 && doubleValue4 <= 1.0d) ? true : z;
            case 9:
                long longValue3 = ((Long) o).longValue();
                Expression<Double> expression5 = DivState.I;
                return longValue3 >= 0 ? true : z;
            case 10:
                double doubleValue5 = ((Double) o).doubleValue();
                Expression<Double> expression6 = DivStateTemplate.G;
                return (0.0d <= doubleValue5 && doubleValue5 <= 1.0d) ? true : z;
            case 12:
                long longValue4 = ((Long) o).longValue();
                DivFixedSize fixedSize = DivStretchIndicatorItemPlacementTemplate.c;
                // Strict comparison, unlike the other Long cases: 0 is rejected here and 1 is the
                // smallest value accepted.
                return longValue4 > 0 ? true : z;
            case 13:
                double doubleValue6 = ((Double) o).doubleValue();
                Expression<Double> expression7 = DivTabs.O;
                return (0.0d <= doubleValue6 && doubleValue6 <= 1.0d) ? true : z;
            case 15:
                long longValue5 = ((Long) o).longValue();
                Expression<Integer> expression8 = DivTabs.TabTitleStyle.t;
                return longValue5 >= 0 ? true : z;
            case 16:
                long longValue6 = ((Long) o).longValue();
                Expression<Double> expression9 = DivTabsTemplate.M;
                return longValue6 >= 0 ? true : z;
            case 17:
                long longValue7 = ((Long) o).longValue();
                Expression<Double> expression10 = DivTabsTemplate.M;
                return longValue7 >= 0 ? true : z;
            case 18:
                long longValue8 = ((Long) o).longValue();
                Expression<Integer> expression11 = DivTabsTemplate.TabTitleStyleTemplate.s;
                return longValue8 >= 0 ? true : z;
            case 19:
                long longValue9 = ((Long) o).longValue();
                Expression<Integer> expression12 = DivTabsTemplate.TabTitleStyleTemplate.s;
                return longValue9 >= 0 ? true : z;
            case 20:
                long longValue10 = ((Long) o).longValue();
                DivAnimation animation2 = DivText.e0;
                return longValue10 >= 0 ? true : z;
            case 22:
                long longValue11 = ((Long) o).longValue();
                Expression<DivSizeUnit> expression13 = DivText.Range.s;
                return longValue11 >= 0 ? true : z;
            case 23:
                double doubleValue7 = ((Double) o).doubleValue();
                DivAnimation animation3 = DivTextTemplate.d0;
                return (0.0d <= doubleValue7 && doubleValue7 <= 1.0d) ? true : z;
            case 25:
                long longValue12 = ((Long) o).longValue();
                DivAnimation animation4 = DivTextTemplate.d0;
                return longValue12 >= 0 ? true : z;
            case 26:
                long longValue13 = ((Long) o).longValue();
                DivAnimation animation5 = DivTextTemplate.d0;
                return longValue13 >= 0 ? true : z;
            case 27:
                long longValue14 = ((Long) o).longValue();
                Expression<DivSizeUnit> expression14 = DivTextTemplate.RangeTemplate.r;
                return longValue14 >= 0 ? true : z;
            case 28:
                long longValue15 = ((Long) o).longValue();
                Expression<DivSizeUnit> expression15 = DivTextTemplate.RangeTemplate.r;
                return longValue15 >= 0 ? true : z;
            default:
                // Reached by every kind without a label above, including 3, 8, 11, 14 and 21 if
                // such an instance is asked to check a single value, and applies the non-negative
                // Long test.
                long longValue16 = ((Long) o).longValue();
                Expression<Long> expression16 = DivTooltip.i;
                return longValue16 >= 0 ? true : z;
        }
    }

    @Override
    public final boolean isValid(List list) {
        switch (this.kind) {
            case 3:
                DivAnimation animation = DivSeparatorTemplate.H;
                NullChecks.checkNotNull(list, "it");
                return list.size() >= 1;
            case 8:
                Expression<Double> expression = DivSliderTemplate.P;
                NullChecks.checkNotNull(list, "it");
                return list.size() >= 1;
            case 11:
                Expression<Double> expression2 = DivStateTemplate.G;
                NullChecks.checkNotNull(list, "it");
                return list.size() >= 1;
            case 14:
                Expression<Double> expression3 = DivTabs.O;
                NullChecks.checkNotNull(list, "it");
                return list.size() >= 1;
            case 21:
                DivAnimation animation2 = DivText.e0;
                NullChecks.checkNotNull(list, "it");
                return list.size() >= 1;
            // Covers every kind other than 3, 8, 11, 14 and 21, including the kinds that
            // checkValue handles by label, so those still get the non-empty test.
            default:
                DivAnimation animation3 = DivTextTemplate.d0;
                NullChecks.checkNotNull(list, "it");
                return list.size() >= 1;
        }
    }
}
