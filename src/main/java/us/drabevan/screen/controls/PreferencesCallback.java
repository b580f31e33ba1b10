/*
 * Receives the recording preferences loaded for CustomWatermarkPreference.initControls and
 * schedules two UI updates: the preview controls right away on the UI thread, and the watermark
 * list after a delay.
 */
package us.drabevan.screen.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.PostExecuteListener;
import us.drabevan.screen.RecordingPreferences;

public class PreferencesCallback extends PostExecuteListener {
    public final CustomWatermarkPreference preference;
    public final Context context;

    public PreferencesCallback(CustomWatermarkPreference preference, Context context) {
        super();
        this.preference = preference;
        this.context = context;
    }

    @Override
    public void onGetRecordingPreferences(RecordingPreferences settings) {
        if(settings == null) {
            // Without settings, nothing is scheduled and the controls keep their current state.
            ScreenRecorderHelper.logWarning(this.preference.getContext(), "CustomWatermarkPreference.initControls preferences is null", true);

            return;
        }

        // A null or empty upload path gives GONE, which hides the preview; any other path gives
        // VISIBLE.
        int state = TextUtils.isEmpty(settings.getCustomWatermarkUploadPath()) ?View.GONE : View.VISIBLE;
        CustomWatermarkPreference.activityOf(this.preference).runOnUiThread(new UpdateControlsRunnable(this, state, settings));

        // The list is rebuilt 250 ms later on the main looper, and not at all while mIsUploading is
        // true.
        if(!this.preference.mIsUploading) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new SetupRecyclerRunnable(this, settings), 250);
        }
    }
}
