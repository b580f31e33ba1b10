package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import us.drabevan.screen.service.FloatingViewService;

/**
 * Drags the widget with the finger. While it is dragged the remove target shows; dropped on it,
 * the widget is hidden and its service stops, dropped elsewhere it snaps to the nearer edge. A
 * touch that moves less than the touch slop is a tap, which expands the collapsed widget.
 */
public class WidgetTouchListener implements View.OnTouchListener {
    public final FloatingViewService service;
    public int initialX, initialY;
    public float initialTouchX, initialTouchY;
    public boolean moved;

    public WidgetTouchListener(final FloatingViewService service_) {
        super();
        service = service_;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The params are null while the widget is not added to the window manager.
        final WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.widgetView.getLayoutParams();
        if (params == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialX = params.x;
                initialY = params.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                int dx = (int) (event.getRawX() - initialTouchX);
                int dy = (int) (event.getRawY() - initialTouchY);
                int touchSlop = ViewConfiguration.get(service).getScaledTouchSlop();
                if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    return true;
                }
                moved = true;
                if (service.removeView != null) {
                    service.removeView.setVisibility(View.VISIBLE);
                }
                if (service.collapseView != null) {
                    service.collapseView.setAlpha(1.0f);
                }
                params.x = initialX + dx;
                params.y = initialY + dy;
                service.windowManager.updateViewLayout(service.widgetView, params);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // Checked while the remove target is still laid out.
                boolean onRemoveTarget = moved && isOverRemoveTarget(event.getRawX(), event.getRawY());
                if (service.removeView != null) {
                    service.removeView.setVisibility(View.GONE);
                }
                if (!moved) {
                    if (!service.expanded) {
                        expand(params);
                    }
                } else if (onRemoveTarget) {
                    service.exit();
                } else {
                    service.snapToEdge(params.x);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the buttons in place of the icon and moves the widget fully onto the screen, on the
     * edge it was docked to.
     */
    public void expand(WindowManager.LayoutParams params) {
        if (service.collapseView != null) {
            service.collapseView.setVisibility(View.GONE);
        }
        if (service.expandedContainer != null) {
            service.expandedContainer.setVisibility(View.VISIBLE);
        }
        service.expanded = true;
        service.widgetView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        params.x = service.snappedLeft ? 0 : service.screenSize.x - service.widgetView.getMeasuredWidth();
        service.windowManager.updateViewLayout(service.widgetView, params);
    }

    /**
     * True when the point, in screen coordinates, lies on the remove target's image.
     */
    public boolean isOverRemoveTarget(float x, float y) {
        if (service.removeImage == null) {
            return false;
        }
        int[] location = new int[2];
        service.removeImage.getLocationOnScreen(location);
        return x >= location[0] && x <= location[0] + service.removeImage.getWidth()
                && y >= location[1] && y <= location[1] + service.removeImage.getHeight();
    }
}
