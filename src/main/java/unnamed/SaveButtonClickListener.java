package unnamed;

import android.view.View;

import us.drabevan.screen.WatermarkNewActivity;

/**
 * Save button of the watermark editor. Saving also disables the button until the next edit.
 */
public class SaveButtonClickListener implements View.OnClickListener {

  public final WatermarkNewActivity activity;

  public SaveButtonClickListener(final WatermarkNewActivity activity_) {
    activity = activity_;
  }

  @Override
  public void onClick(View v) {
    activity.saveWatermark();
  }
}
