/*
 * Turns text sent in a broadcast into a dialog over one activity. A hide command hides the current
 * dialog, and a progress command shows a non-cancelable please-wait view. Any other text is shown
 * as a message with an OK button. All receivers store the dialog they create in one static field,
 * so a hide command reaches whichever dialog was built last, by any receiver. The build, create
 * and show steps are each wrapped separately, so a failure in one is only logged.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import us.drabevan.screen.R;

/**
 * Receives ordered broadcasts for one activity and shows or hides a dialog according to the
 * EXTRA_TEXT string. All receivers share the single dialog kept in the static field dialog.
 */
public class ActivityMessageReceiver extends BroadcastReceiver {
  /**
   * Replaced on each successful create. When building or creating fails it keeps the previous
   * dialog, and the following show step then acts on that one.
   */
  public static AlertDialog dialog;
  public static final HashMap<Activity, ActivityMessageReceiver> instances = new HashMap<>();
  public Context context;

  public ActivityMessageReceiver(Activity context) {
    // Dialogs are built from this activity, not from the context passed to onReceive.
    this.context = context;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Called before any check, so lower-priority receivers of an ordered broadcast never get it,
    // even when the intent or its text is missing.
    abortBroadcast();

    if (intent == null)
      return;

    final String extra = intent.getStringExtra(Intent.EXTRA_TEXT);
    if (extra == null)
      return;
    switch (extra) {
      case "EXTRA_TEXT_HIDE_ALERT":
        // hide() keeps the dialog object, so the static field still refers to it afterwards.
        if (dialog != null && dialog.isShowing())
          dialog.hide();
        break;
      case "DISPLAY_PROGRESS": {
        // Without the activity nothing is built or shown.
        if (this.context != null) {
          AlertDialog.Builder builder = null;
          try {
            builder = new AlertDialog.Builder(this.context)
                .setCancelable(false)
                .setView(R.layout.progress_pleasewait);
          } catch (Throwable ex) {
            ScreenRecorderHelper.logError("ursdebug", ex);
          }
          if (builder != null) {
            try {
              dialog = builder.create();
            } catch (Throwable ex) {
              ScreenRecorderHelper.logError("ursdebug", ex);
            }
          }
          final AlertDialog current = dialog;
          if (current != null) {
            try {
              current.show();
            } catch (Throwable ex) {
              ScreenRecorderHelper.logError("ursdebug", ex);
            }
          }
        }
        break;
      }
      // Any other text becomes the message of a non-cancelable dialog whose only button is OK,
      // handled by CancelClickListener.
      default: {
        if (this.context != null) {
          AlertDialog.Builder builder = null;
          try {
            builder = new AlertDialog.Builder(this.context)
                .setCancelable(false)
                .setTitle(null)
                .setMessage(extra)
                .setPositiveButton(android.R.string.ok, new CancelClickListener());
          } catch (Throwable ex) {
            ScreenRecorderHelper.logError("ursdebug", ex);
          }
          if (builder != null) {
            try {
              dialog = builder.create();
            } catch (Throwable ex) {
              ScreenRecorderHelper.logError("ursdebug", ex);
            }
          }
          final AlertDialog current = dialog;
          if (current != null) {
            try {
              current.show();
            } catch (Throwable ex) {
              ScreenRecorderHelper.logError("ursdebug", ex);
            }
          }
        }
      }
    }
  }
}
