package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

import us.drabevan.screen.R;

/**
 * Chooses a watermark image for an item and either offers it or explains its absence.
 */
public class WatermarkRequestListener extends DialogCallbackHolder {
    public final ScreenAdapter adapter;
    public final BaseItem settings;

    // Constructor to initialize the adapter and settings
    public WatermarkRequestListener(ScreenAdapter adapter, BaseItem settings) {
        this.adapter = adapter;
        this.settings = settings;
    }

    // Picks the watermark file for the item's orientation and either uses it or asks the user
    @Override
    public void onSettingsLoaded(RecordingPreferences preferences) {
        File file;

        // Null check for preferences
        if (preferences == null) {
            ScreenRecorderHelper.logWarning(adapter.context,
                    "ScreenAdapter.showWatermarkDialog preferences is null", true);
            return;
        }

        // Check if width is greater than height (landscape orientation)
        if (this.settings.width > this.settings.height) {
            // Get watermark file based on preference for landscape orientation
            file = ScreenRecorderHelper.getLandscapeWatermarkFile(
                    adapter.getMainActivity(), preferences.customWatermarkCurrent);
            if (file == null || !file.exists()) {
                file = ScreenRecorderHelper.getPortraitWatermarkFile(
                        adapter.getMainActivity(), preferences.customWatermarkCurrent);
            }
        } else {
            // Portrait orientation
            file = ScreenRecorderHelper.getPortraitWatermarkFile(
                    adapter.getMainActivity(), preferences.customWatermarkCurrent);
            if (file == null || !file.exists()) {
                file = ScreenRecorderHelper.getLandscapeWatermarkFile(
                        adapter.getMainActivity(), preferences.customWatermarkCurrent);
            }
        }

        // If file is still null or doesn't exist, get the scaled watermark file
        if (file == null || !file.exists()) {
            file = ScreenRecorderHelper.getScaledWatermarkFile(
                    adapter.getMainActivity(), preferences.customWatermarkCurrent);
        }

        // If file is still null, exit
        if (file == null) {
            return;
        }

        // If the file doesn't exist, show the dialog on the main UI thread
        if (!file.exists()) {
            // A path not present on disk leads to the explanatory prompt; it builds views, so it
            // runs on the main looper.
            new Handler(Looper.getMainLooper()).post(new WatermarkDialogTask(this, file));
        } else {
            // If premium unlocked, notify the user, else show the watermark dialog
            if (ScreenRecorderHelper.isPremiumUnlocked()) {
                ScreenRecorderHelper.showShortToastRes(
                        adapter.context, R.string.stop_recording_to_unlock_feature);
            } else {
                adapter.showWatermarkDialog(settings, file);
            }
        }
    }
}
