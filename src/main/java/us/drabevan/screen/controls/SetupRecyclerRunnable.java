/*
 * Rebuilds the watermark list of a CustomWatermarkPreference after PreferencesCallback posts it to
 * the main looper. It clears any adapter and layout manager, then installs a new
 * WrapContentLinearLayoutManager. It builds a WatermarkAdapter over the watermark directory with
 * the current watermark and hands it to the preference's UI tasks.
 */
package us.drabevan.screen.controls;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.AdapterRefreshRunnable;
import unnamed.ScreenRecorderHelper;
import unnamed.WatermarkAdapterTask;
import unnamed.WatermarkChangeSubscriber;

import us.drabevan.screen.RecordingPreferences;
import us.drabevan.screen.WatermarkAdapter;
import us.drabevan.screen.WrapContentLinearLayoutManager;

public class SetupRecyclerRunnable implements Runnable {
    public final PreferencesCallback callback;
    public final RecordingPreferences settings;

    public SetupRecyclerRunnable(PreferencesCallback callback, RecordingPreferences settings) {
        this.callback = callback;
        this.settings = settings;
    }

    @Override
    public void run() {
        CustomWatermarkPreference preference = this.callback.preference;
        String customWatermarkCurrent = this.settings.getCustomWatermarkCurrent();
        RecyclerView recycler = preference.watermarkRecycler;

        if(recycler != null) {
            // True when the list had been set up before, so the new adapter also gets a refresh
            // pass.
            boolean shouldReset = false;

            if (recycler.getAdapter() != null) {
                recycler.setAdapter(null);
                shouldReset = true;
            }

            if (recycler.getLayoutManager() != null) {
                recycler.setLayoutManager(null);
                shouldReset = true;
            }

            try {
                // If the manager cannot be set, the list is left with no adapter and no layout
                // manager.
                recycler.setLayoutManager(new WrapContentLinearLayoutManager(preference.getContext()));
            } catch (Throwable e) {
                preference.getContext();
                ScreenRecorderHelper.logError("ursdebug", e);

                return;
            }

            WatermarkAdapter adapter = new WatermarkAdapter(
                    preference.getContext(),
                    ScreenRecorderHelper.getWatermarkDir(preference.getContext()),
                    customWatermarkCurrent
            );

            // This runs on the main looper, so runOnUiThread executes each task at once. The
            // adapter is set, then refreshed, and only after that is the change listener attached.
            preference.getActivity().runOnUiThread(new WatermarkAdapterTask(preference, adapter));

            if (shouldReset) {
                preference.getActivity().runOnUiThread(new AdapterRefreshRunnable(preference, adapter));
            }

            adapter.setPostExecuteListener(new WatermarkChangeSubscriber(preference));
        }
    }
}
