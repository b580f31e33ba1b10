package unnamed;

import android.app.AlertDialog;
import android.view.View;

/**
 * Continue button of the missing-watermark prompt: opens the watermark dialog for the same item
 * and file, then closes the prompt.
 */
public class ContinueClickListener implements View.OnClickListener {
    public final WatermarkDialogTask dialogTask;
    public final AlertDialog dialog;

    // Constructor to initialize dialogTask and dialog
    public ContinueClickListener(WatermarkDialogTask dialogTask, AlertDialog dialog) {
        this.dialogTask = dialogTask;
        this.dialog = dialog;
    }

    // Callback method when the button is clicked
    @Override
    public void onClick(View view) {
        // Call the method to show the watermark dialog
        this.dialogTask.listener.adapter.showWatermarkDialog(
                this.dialogTask.listener.settings, this.dialogTask.file);

        // Cancel the dialog
        this.dialog.cancel();
    }
}
