package unnamed;

import android.view.MotionEvent;
import android.view.View;

import us.drabevan.screen.FrameLayoutDispatchTouch;
import us.drabevan.screen.service.FloatingViewService;

/**
 * A touch outside the expanded widget collapses it and docks it back on the edge it last snapped
 * to, as the home button does.
 */
public class TouchDispatchListener implements FrameLayoutDispatchTouch.OnActionOutside {
  public final FloatingViewService service;

  public TouchDispatchListener(final FloatingViewService service_) {
    super();
    service = service_;
  }

  @Override
  public boolean onActionOutside(View view, MotionEvent event) {
    if (service.expanded) {
      FloatingViewService.collapseFloatingService(service);
      service.snapToEdge(service.lastX);
    }
    return false;
  }
}
