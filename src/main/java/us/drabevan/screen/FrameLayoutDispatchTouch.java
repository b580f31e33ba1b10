/*
 * Frame layout that reports ACTION_OUTSIDE touch events to an optional listener before normal
 * dispatch. Android delivers such events only to windows set to watch outside touches. The
 * listener's boolean result is ignored, so dispatch goes on either way.
 */
package us.drabevan.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FrameLayoutDispatchTouch extends FrameLayout {

    public FrameLayoutDispatchTouch(@NonNull Context context) {
        super(context);
    }

    public FrameLayoutDispatchTouch(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutDispatchTouch(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (listener != null) {
                listener.onActionOutside(this, ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnActionOutside {
        boolean onActionOutside(View view, MotionEvent event);
    }

    /**
     * Null until setOnActionOutsideListener is called; while null, outside touches are only
     * dispatched as usual.
     */
    private OnActionOutside listener;

    public void setOnActionOutsideListener(OnActionOutside listener) {
        this.listener = listener;
    }
}
