package unnamed;

import android.app.AlertDialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
  public final DialogCallbackHolder callback;
  public final AlertDialog dialog;

  public DialogClickListener(DialogCallbackHolder callback, AlertDialog dialog) {
    this.callback = callback;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    // The callback is optional. It gets result 0, and the dialog is cancelled either way.
    if (callback != null) {
      callback.onDialogResult(0);
    }

    dialog.cancel();
  }

}
