/*
 * Runnable that, when run, sets the stored adapter on the stored preference's watermark recycler.
 */
package unnamed;

import us.drabevan.screen.WatermarkAdapter;
import us.drabevan.screen.controls.CustomWatermarkPreference;

public class WatermarkAdapterTask implements Runnable {
    public final CustomWatermarkPreference preference;
    public final WatermarkAdapter adapter;

    public WatermarkAdapterTask(CustomWatermarkPreference customWatermarkPreference, WatermarkAdapter preferenceAdapter) {
        preference = customWatermarkPreference;
        adapter = preferenceAdapter;
    }

    @Override
    public void run() {
        try {
            preference.watermarkRecycler.setAdapter(adapter);
        } catch (Throwable e) {
            ScreenRecorderHelper.logError("ursdebug", e);
        }
    }
}
