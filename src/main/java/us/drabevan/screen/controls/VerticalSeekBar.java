/*
 * Turns a horizontal seek bar into a vertical one by swapping width and height in the measure and
 * size callbacks, rotating the canvas before the parent draws, and computing progress from the
 * touch's Y position. The parent always works in a horizontal frame whose length is this view's
 * height, so the swaps in onMeasure, onSizeChanged and onDraw must stay consistent with one
 * another. Exceptions thrown by parent callbacks are logged through Helper.logEx rather than
 * propagated.
 */
package us.drabevan.screen.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import us.drabevan.screen.helpers.Helper;

/**
 * Seekbar with vertical orientation.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    /**
     * When true, progress grows downward from the top; otherwise it grows upward from the bottom.
     * Only the orientation constructor can set it, so the attribute-set constructors always give
     * bottom-up.
     */
    private boolean isRtl = false;

    /**
     * VerticalSeekBar
     *
     * @param context      context
     * @param orientation  orientation (0-ltr, 1-rtl)
     */
    public VerticalSeekBar(Context context, int orientation) {
        super(context);
        // Only the value 1 selects top-down; any other value keeps the default.
        if (orientation == 1) {
            isRtl = true;
        }
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by the height maps the parent's horizontal track
        // onto the vertical view.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        try {
            super.onDraw(c);
        } catch (Throwable th) {
            Helper.logEx(getContext(), th);
        }
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The parent measures with the specs swapped, and the result is swapped back, so the
            // parent's width becomes this view's height.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        } catch (Throwable th) {
            Helper.logEx(getContext(), th);
        }
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            // Swapped so the parent lays out its track along the view's height.
            super.onSizeChanged(h, w, oldh, oldw);
        } catch (Throwable th) {
            Helper.logEx(getContext(), th);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();

        if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_UP) ||
                (action == MotionEvent.ACTION_MOVE)) {
            int progress;
            if (isRtl) {
                // With max 100 and height 400, a touch at y 100 gives 100 * 100 / 400 = 25
                // top-down, and 100 - 25 = 75 bottom-up.
                progress = (int) (getMax() * event.getY() / getHeight());
            } else {
                progress = getMax() - (int) (getMax() * event.getY() / getHeight());
            }
            setProgress(progress);
            // Re-runs the swapped size handling with the current size so the parent recomputes its
            // layout for the new progress.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }

        // While enabled, every event is consumed, including ones that change no progress.
        return true;
    }

    @Override
    public boolean performClick() {
        boolean result;
        try {
            result = super.performClick();
        } catch (Throwable th) {
            Helper.logEx(getContext(), th);
            // A click that throws counts as handled.
            result = true;
        }
        return result;
    }
}
