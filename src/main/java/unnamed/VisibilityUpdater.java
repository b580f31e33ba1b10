/*
 * As a Runnable, sets the watermark image and the film background of a given preference to the
 * same stored visibility value.
 */
package unnamed;

import us.drabevan.screen.controls.CustomWatermarkPreference;

public class VisibilityUpdater implements Runnable {
    public final CustomWatermarkPreference preference;
    public final int visibility;
    public VisibilityUpdater(CustomWatermarkPreference preference, int visibility) {
        this.preference = preference;
        this.visibility = visibility;
    }
    @Override public void run() {
        preference.watermarkImage.setVisibility(visibility);
        preference.filmBackground.setVisibility(visibility);
    }
}
