/*
 * Gives the watermark screen's save button its disabled state: not clickable, with the watermark
 * button background and the disabled text color. Any failure is logged rather than thrown.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import us.drabevan.screen.R;
import us.drabevan.screen.WatermarkNewActivity;

public class SaveButtonDisabler implements Runnable {

  public final WatermarkNewActivity activity;

  public SaveButtonDisabler(final WatermarkNewActivity activity_) {
    activity = activity_;
  }

  @Override
  public void run() {
    try {
      activity.saveButton.setEnabled(false);
      activity.saveButton.setBackgroundResource(R.drawable.button_selector_watermark);
      activity.saveButton.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.watermark_button_save_disabled));
    } catch (Throwable e) {
      ScreenRecorderHelper.logError("ursdebug", e);
    }
  }
}
