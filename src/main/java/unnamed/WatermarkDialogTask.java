/*
 * Builds and shows a non-cancelable dialog with the watermark_no_image message and three buttons.
 * WatermarkRequestListener posts it to the main looper. The positive button continues through
 * ContinueClickListener with the stored file, the negative one goes through SettingsClickListener,
 * and the neutral one only closes the dialog. Any failure while building it is logged rather than
 * thrown.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import us.drabevan.screen.R;

// Class to handle displaying a watermark dialog
public class WatermarkDialogTask implements Runnable {

    // Listener that posted this task
    public final WatermarkRequestListener listener;
    public final File file;

    public WatermarkDialogTask(WatermarkRequestListener listener, File file) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void run() {
        try {
            // Initialize AlertDialog
            AlertDialog dialog =
                    new AlertDialog.Builder(listener.adapter.getMainActivity()).create();
            // Back presses and outside touches do not close the dialog, so only the three buttons
            // can.
            dialog.setCancelable(false);
            dialog.setTitle(ScreenAdapter.getStringFor(listener.adapter, R.string.watermark_personal_title));
            dialog.setIcon(R.drawable.prefs_show_watermark);

            // Inflate the dialog layout
            View view = listener.adapter.getMainActivity().getLayoutInflater()
                    .inflate(R.layout.watermark_alert_dialog, null, false);
            ((TextView) view.findViewById(R.id.message)).setText(
                    ScreenAdapter.getStringFor(listener.adapter, R.string.watermark_no_image));

            // Initialize buttons
            Button continueButton = view.findViewById(R.id.button_positive);
            Button cancelButton = view.findViewById(R.id.button_negative);
            Button settingsButton = view.findViewById(R.id.button_neutral);

            // Set up button actions
            dialog.setView(view);
            continueButton.setText(ScreenAdapter.getStringFor(listener.adapter, R.string.ffmpeg_dialog_button_continue));
            // The negative button carries the settings label and the neutral one the cancel label,
            // which matches the listeners attached below.
            cancelButton.setText(ScreenAdapter.getStringFor(listener.adapter, R.string.ffmpeg_dialog_button_settings));
            settingsButton.setText(ScreenAdapter.getStringFor(listener.adapter, R.string.ffmpeg_dialog_button_cancel));

            // Set button click listeners
            continueButton.setOnClickListener(new ContinueClickListener(this, dialog));
            cancelButton.setOnClickListener(new SettingsClickListener(this, dialog));
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            // Show dialog if not premium unlocked
            if (!ScreenRecorderHelper.isPremiumUnlocked()) {
                dialog.show();
            }
        } catch (Throwable th) {
            listener.adapter.getMainActivity();
            // Exceptions and errors alike are caught, so a failure in this posted task does not
            // escape to the main looper.
            ScreenRecorderHelper.logError("ursdebug", th);
        }
    }
}
