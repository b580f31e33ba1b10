package unnamed;

import android.view.WindowManager;

import us.drabevan.screen.service.FloatingViewService;

/**
 * The new widget first shows fully on screen. Once this runs, it docks on the nearer edge, unless
 * the user has expanded it meanwhile.
 */
public class WidgetDelayedTask implements Runnable {
    public final FloatingViewService service;
    public final WindowManager.LayoutParams params;

    public WidgetDelayedTask(final FloatingViewService service_, final WindowManager.LayoutParams params_) {
        super();
        service = service_;
        params = params_;
    }

    @Override
    public void run() {
        if (!service.expanded) {
            service.snapToEdge(params.x);
        }
    }
}
