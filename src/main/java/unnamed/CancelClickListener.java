package unnamed;

import android.content.DialogInterface;
import android.view.View;

import us.drabevan.screen.dialog.SimpleAlertDialog;

/**
 * Cancel button of a dialog. For a SimpleAlertDialog it runs the dialog's cancel action, then
 * closes the dialog, as its OK button does with the OK action.
 */
public final class CancelClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    private final SimpleAlertDialog dialog;

    public CancelClickListener() {
        this(null);
    }

    public CancelClickListener(SimpleAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.cancelAction != null) {
            dialog.cancelAction.run();
        }
        dialog.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
