/*
 * Handles the watermark dialog button that leads to the preferences screen. When premium is not
 * unlocked, it opens ScreenRecorderPreferenceActivity with an action extra and then cancels the
 * dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import us.drabevan.screen.ScreenRecorderPreferenceActivity;

public class SettingsClickListener implements View.OnClickListener {
    public final WatermarkDialogTask dialogTask;
    public final AlertDialog dialog;

    public SettingsClickListener(WatermarkDialogTask dialogTask, AlertDialog dialog) {
        this.dialogTask = dialogTask;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Check if premium is unlocked, do nothing if true
        if (ScreenRecorderHelper.isPremiumUnlocked()) {
            // Returning here also leaves the dialog open.
            return;
        }

        // Create an Intent to open the settings activity
        Intent intent = new Intent(
                this.dialogTask.listener.adapter.getMainActivity(), ScreenRecorderPreferenceActivity.class);
        intent.putExtra("action", "click_personalized_watermark");

        // Check if the activity can be resolved
        if (ScreenRecorderHelper.isActivityAvailable(
                this.dialogTask.listener.adapter.getMainActivity(), intent)) {
            // The activity is started only after the intent is checked to resolve; an unresolved
            // intent is logged as a warning instead.
            this.dialogTask.listener.adapter.getMainActivity().startActivity(intent);
        } else {
            ScreenRecorderHelper.logWarning(
                    this.dialogTask.listener.adapter.getMainActivity(),
                    "ScreenAdapter.moreOption: cannot resolve activity ScreenRecorderPreferenceActivity",
                    false
            );
        }

        // Dismiss the dialog
        this.dialog.cancel();
    }
}
