package unnamed;

import android.provider.Settings;
import android.view.WindowManager;

import us.drabevan.screen.service.FloatingViewService;

/**
 * Adds the widget's remove target to the window manager. Like the widget itself, it is added only
 * with the overlay permission where that permission can be checked.
 */
public class AddRemoveViewTask implements Runnable {
    public final FloatingViewService service;
    public final WindowManager.LayoutParams params;

    public AddRemoveViewTask(final FloatingViewService service_, final WindowManager.LayoutParams params_) {
        super();
        service = service_;
        params = params_;
    }

    @Override
    public void run() {
        if (ScreenRecorderHelper.isMarshmallowOrLater() && !Settings.canDrawOverlays(service)) {
            return;
        }
        service.windowManager.addView(service.removeView, params);
    }
}
