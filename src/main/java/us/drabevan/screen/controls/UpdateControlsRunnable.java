/*
 * Updates the watermark preview of a CustomWatermarkPreference on the UI thread for the state
 * computed by PreferencesCallback. It lays out the preview and sets view visibility. For VISIBLE
 * it loads the scaled watermark's settings, or hides the image when no scaled file exists.
 */
package us.drabevan.screen.controls;

import android.view.View;

import java.io.File;

import unnamed.ScreenRecorderHelper;
import unnamed.VisibilityUpdater;
import unnamed.WatermarkLoadCallback;

import us.drabevan.screen.RecordingPreferences;
import us.drabevan.screen.watermark.WatermarkSettings;

public class UpdateControlsRunnable implements Runnable {
    public final PreferencesCallback callback;
    public final int state;
    public final RecordingPreferences settings;

    public UpdateControlsRunnable(PreferencesCallback callback, int state, RecordingPreferences settings) {
        this.callback = callback;
        this.state = state;
        this.settings = settings;
    }

    @Override
    public void run() {
        // Runs even when the checks below fail, so the preview is always laid out for this state.
        CustomWatermarkPreference.layoutForState(
            this.callback.preference,
            this.callback.context,
            this.state
        );

        CustomWatermarkPreference preference = this.callback.preference;
        String customWatermarkCurrent = this.settings.getCustomWatermarkCurrent();

        // Needs the bound views and a current watermark name; otherwise visibility is left
        // unchanged.
        if(preference.imageFrame != null && preference.filmBackground != null
                && preference.watermarkImage != null && customWatermarkCurrent != null) {
            preference.getActivity().runOnUiThread(new VisibilityUpdater(preference, this.state));

            if(this.state == View.VISIBLE) {
                File scaledFile = ScreenRecorderHelper.getScaledWatermarkFile(preference.getContext(), customWatermarkCurrent);

                // With a scaled file, WatermarkSettings loads its settings and
                // WatermarkLoadCallback gets the file. Without one, the image and film background
                // are hidden here, while the frame keeps the visibility just set.
                if(scaledFile != null && scaledFile.exists()) {
                    WatermarkSettings.getSettingsFromFile(preference.getContext(), customWatermarkCurrent,
                            new WatermarkLoadCallback(preference, scaledFile));
                } else {
                    preference.watermarkImage.setVisibility(View.GONE);
                    preference.filmBackground.setVisibility(View.GONE);
                }
            }
        }
    }
}
