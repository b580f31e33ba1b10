package unnamed;

import us.drabevan.screen.controls.CustomWatermarkPreference;

/**
 * Applies the preview state to the image frame and the watermark list, so both are shown or hidden
 * together. state is a View visibility constant.
 */
public class FrameAndRecyclerSizeTask implements Runnable {
    public final CustomWatermarkPreference preference;
    public final int state;

    public FrameAndRecyclerSizeTask(CustomWatermarkPreference preference, int state) {
        this.preference = preference;
        this.state = state;
    }

    @Override
    public void run() {
        if (preference.imageFrame != null)
            preference.imageFrame.setVisibility(state);
        if (preference.watermarkRecycler != null)
            preference.watermarkRecycler.setVisibility(state);
    }
}
