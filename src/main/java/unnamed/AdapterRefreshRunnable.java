package unnamed;

import us.drabevan.screen.WatermarkAdapter;
import us.drabevan.screen.controls.CustomWatermarkPreference;

/**
 * Notifies the adapter so its list redraws.
 */
public class AdapterRefreshRunnable implements Runnable {
    public final WatermarkAdapter adapter;

    // Constructor to initialize the adapter
    public AdapterRefreshRunnable(CustomWatermarkPreference preference, WatermarkAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // Notify the adapter that the data set has changed
        this.adapter.notifyDataSetChanged();
    }
}
