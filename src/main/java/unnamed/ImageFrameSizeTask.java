/*
 * Holds two prepared layout params and applies both in one run, so that the film background and
 * the loader container change size together in the same UI-thread pass.
 */
package unnamed;

import android.widget.FrameLayout;

import us.drabevan.screen.controls.CustomWatermarkPreference;

/**
 * Hands the sizes computed by layoutPreviewViews to the film background and the loader on the UI
 * thread.
 */
public class ImageFrameSizeTask implements Runnable {
    public final CustomWatermarkPreference preference;
    public final FrameLayout.LayoutParams imageFrameParams;
    public final FrameLayout.LayoutParams loaderParams;

    public ImageFrameSizeTask(CustomWatermarkPreference preference, FrameLayout.LayoutParams imageFrameParams,
                              FrameLayout.LayoutParams loaderParams) {
        this.preference = preference;
        this.imageFrameParams = imageFrameParams;
        this.loaderParams = loaderParams;
    }

    @Override
    public void run() {
        // Neither view is null-checked here, so both must exist when the task runs.
        preference.filmBackground.setLayoutParams(imageFrameParams);
        preference.loaderContainer.setLayoutParams(loaderParams);
    }
}
