package unnamed;

import android.widget.SeekBar;

import us.drabevan.screen.WatermarkNewActivity;

/**
 * Size slider of the watermark editor. It reverses the progress that WatermarkLoadTask sets, so
 * the scale of the current orientation is (progress + minScale - offset) / 100: progress 38 with
 * minScale 20 and offset 8 gives 0.5.
 */
public class WatermarkSizeChangeListener implements SeekBar.OnSeekBarChangeListener {

  public final WatermarkNewActivity activity;
  public final int offset;
  public final int minScale;

  public WatermarkSizeChangeListener(final WatermarkNewActivity activity_, int offset_, int minScale_) {
    activity = activity_;
    offset = offset_;
    minScale = minScale_;
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {}

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    float scale = (progress + minScale - offset) / 100f;
    if (activity.isPortrait()) {
      activity.portraitScale = scale;
    } else {
      activity.landscapeScale = scale;
    }
    // updateWatermarkLayout raises a scale under the floor to getMinScalePercent.
    WatermarkNewActivity.updateWatermarkLayout(activity);
    WatermarkNewActivity.enableSaveIfChanged(activity);
  }
}
