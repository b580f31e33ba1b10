/*
 * LinearLayoutManager for a RecyclerView that logs and drops IndexOutOfBoundsException during
 * layout, turns off predictive item animations, and smooth-scrolls so the target item ends at the
 * top of the list.
 */
package us.drabevan.screen;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public class PositionSmoothScroller extends LinearSmoothScroller {
        public PositionSmoothScroller(Context context) {
            super(context);
        }
        // Snap the target item to the start of the list
        @Override
        public int getVerticalSnapPreference() {
            return -1;
        }
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the outer manager, which gives the scroll direction from its
            // orientation and current first child.
            return WrapContentLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }
    }
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("ScreenRecorder", "meet a IOOBE in RecyclerView");
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView does not run the pre-layout pass that predictive animations
        // need.
        return false;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made for each call, because a SmoothScroller instance serves a single
        // scroll.
        RecyclerView.SmoothScroller linearSmoothScroller = new PositionSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
