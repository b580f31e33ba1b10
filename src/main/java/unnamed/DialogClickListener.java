/*
 * Click handler that reports result 0 to an optional PostExecuteListener, then cancels the dialog
 * it was built with.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import us.drabevan.screen.PostExecuteListener;

public final class DialogClickListener implements View.OnClickListener {
  public final PostExecuteListener callback;
  public final AlertDialog dialog;

  public DialogClickListener(PostExecuteListener callback, AlertDialog dialog) {
    this.callback = callback;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    // A null callback is allowed, and the dialog is cancelled either way.
    if (callback != null) {
      callback.onPostExecute(0);
    }

    dialog.cancel();
  }

}
