/*
 * Floating action button that keeps inflation going if the base class throws while finishing
 * inflation. It remembers the last bottom margin it was given. When inflation ends it reports its
 * view id, first to MainActivity when that is the hosting class, then to an optional listener.
 */
package us.drabevan.screen.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import unnamed.OnFinishInflateListener;
import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.MainActivity;

public class SafeFloatingActionButton extends FloatingActionButton {
    public int bottomMargin;
    public OnFinishInflateListener onFinishInflateListener;

    public SafeFloatingActionButton(Context context) {
        super(context);
    }

    public SafeFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void applyMargins(int start, int top, int end, int bottom) {
        // The parent must use FrameLayout.LayoutParams, or the cast throws ClassCastException; the
        // params are changed in place.
        FrameLayout.LayoutParams fabParams = (FrameLayout.LayoutParams)this.getLayoutParams();

        fabParams.setMargins(start, top, end, bottom);
        this.bottomMargin = bottom;
    }

    /**
     * Last bottom value passed to applyMargins, 0 before any call; it is not read back from the
     * layout params.
     */
    public int getCurrentBottomMargin() {
        return this.bottomMargin;
    }

    @Override
    public void onFinishInflate() {
        Context context = this.getContext();

        try {
            // A throw from the base class is logged, so the notifications below still run.
            super.onFinishInflate();
        }
        catch (Throwable e) {
            ScreenRecorderHelper.logError("ursdebug", e);
        }

        // The context is cast to MainActivity only when isExactClass accepts it.
        if (ScreenRecorderHelper.isExactClass(context, MainActivity.class)) {
            ((MainActivity)context).onFabInflated(this.getId());
        }

        if (this.onFinishInflateListener != null) {
            // Receives the same view id, after MainActivity.
            this.onFinishInflateListener.onInflated(this.getId());
        }
    }

    public void setOnFinishInflateListener(OnFinishInflateListener listener) {
        this.onFinishInflateListener = listener;
    }
}
