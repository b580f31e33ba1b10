/*
 * Runs the given ViewRunnable on click, but only when Helper.canNotPerformClick returns false.
 */
package us.drabevan.screen;

import android.view.View;

import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.interfaces.ViewRunnable;

public class ViewOnClickListener implements View.OnClickListener {
    private final ViewRunnable mRunnable;

    public ViewOnClickListener(ViewRunnable runnable){
        mRunnable = runnable;
    }

    @Override
    public void onClick(View v) {
        if (!Helper.canNotPerformClick()) {
            if(mRunnable != null)
                mRunnable.run(v);
        }
        // Called after every click, including suppressed clicks and those with no runnable.
        Helper.clicked();
    }
}
