package unnamed;

import us.drabevan.screen.FrameLayoutDispatchTouch;
import us.drabevan.screen.service.FloatingViewService;

/**
 * Only stores the service; it declares no methods of its own.
 */
public class TouchDispatchListener implements FrameLayoutDispatchTouch.OnActionOutsideListener {
  public final FloatingViewService service;

  public TouchDispatchListener(final FloatingViewService service_) {
    super();
    service = service_;
  }
}
