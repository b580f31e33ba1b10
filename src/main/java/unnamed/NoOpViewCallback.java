package unnamed;

import android.view.View;

/**
 * Ignores both click and touch events.
 */
public class NoOpViewCallback implements ViewActionListener {

    @Override
    public void onViewClicked(View view) {
        // No operation performed on click
    }

    @Override
    public void onViewTouched(View view) {
        // No operation performed on touch
    }

    @Override
    public void onViewLongClicked(View view) {
        // No operation performed on long click
    }
}
