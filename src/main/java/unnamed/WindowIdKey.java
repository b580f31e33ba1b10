/*
 * Identity key wrapping a view's WindowId, so two keys are equal and hash alike when their views
 * share the same WindowId.
 */
package unnamed;

import android.view.View;
import android.view.WindowId;

public class WindowIdKey implements Identity {
    public final WindowId windowId;
    public WindowIdKey(View view) {
        windowId = view.getWindowId();
    }
    @Override public boolean equals(Object other) {
        return ((other instanceof WindowIdKey)) && ((((WindowIdKey)other).windowId).equals(windowId));
    }
    @Override public int hashCode() {
        return windowId.hashCode();
    }
}
