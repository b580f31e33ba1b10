/*
 * Callback for click, touch and long-click events, each given the view involved.
 */
package unnamed;

import android.view.View;

public interface ViewActionListener {
    void onViewClicked(View targetView);
    void onViewTouched(View targetView);
    void onViewLongClicked(View targetView);
}
