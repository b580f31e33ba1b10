/*
 * Builds the watermark editor for the activity from an image file, keeping all positions and flags
 * in the activity's fields, which the listeners read and write. It places the image at the saved
 * position for the current orientation, lays a full-screen touch layer over it for dragging, and
 * adds an orientation toggle, a size bar, an alpha slider and a save button. The cancel button is
 * posted 100 ms later on the main looper. An image that cannot be decoded shows a toast and
 * finishes the activity.
 */
package unnamed;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import java.io.File;

import us.drabevan.screen.R;
import us.drabevan.screen.WatermarkNewActivity;

public class WatermarkLoadTask implements Runnable {
  public final WatermarkNewActivity activity;

  public final File file;

  public WatermarkLoadTask(final WatermarkNewActivity activity, File watermarkFile) {
    this.activity = activity;
    this.file = watermarkFile;
  }

  @Override
  public void run() {

    final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
    // decodeFile returns null for a missing or undecodable file.
    if (bitmap == null) {
      ScreenRecorderHelper.showShortToastRes(activity, R.string.alert_unable_to_record);
      activity.finish();
      return;
    }

    activity.imageWidth = bitmap.getWidth();
    activity.imageHeight = bitmap.getHeight();

    // The image view is sized to the bitmap's pixels and positioned by margins from the top-start
    // corner.
    final FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(activity.imageWidth, activity.imageHeight);
    imageParams.gravity = Gravity.TOP | Gravity.START;

    if (activity.isPortrait()) {
      imageParams.topMargin = activity.portraitY;
      imageParams.setMarginStart(activity.portraitX);
    } else {
      imageParams.topMargin = activity.landscapeY;
      imageParams.setMarginStart(activity.landscapeX);
    }

    activity.watermarkImage = new AppCompatImageView(activity);
    activity.watermarkImage.setImageBitmap(bitmap);

    if (activity.container != null) {
      activity.container.addView(activity.watermarkImage, imageParams);
    }
    WatermarkNewActivity.updateWatermarkLayout(activity);

    if (activity.watermarkImage != null) {
      activity.watermarkImage.setImageAlpha(activity.alpha);
    }

    final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    // The controls layer fills the container and is added after the image, so it sits on top and
    // receives the drag touches.
    activity.controlsLayout = new LinearLayout(activity);

    if (activity.container != null) {
      activity.container.addView(activity.controlsLayout, lp);
    }

    // Dragging on the overlay moves the watermark, clamped to the screen bounds
    activity.controlsLayout.setOnTouchListener(new View.OnTouchListener() {

      // This is the image's own LayoutParams object, so margin changes here move the image view.
      final FrameLayout.LayoutParams params = imageParams;
      double startMarginX;
      double startMarginY;
      double startRawX;
      double startRawY;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // A null event is consumed without effect.
        if (event == null) {
          return true;
        }
        activity.tooltipHelper.hideAllToolTips();

        int layoutDirection = activity.getResources().getConfiguration().getLayoutDirection();
        // In right-to-left layouts the start margin grows leftward, so horizontal finger movement
        // is subtracted.
        boolean rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;

        boolean handled = false;
        switch (event.getAction()) {
          // Only the down event records the starting margins and raw finger position; each move is
          // measured from them.
          case MotionEvent.ACTION_DOWN:
            startMarginX = params.getMarginStart();
            startMarginY = params.topMargin;
            startRawX = event.getRawX();
            startRawY = event.getRawY();
            handled = true;
            break;
          // Up and any unlisted action return false with no change.
          case MotionEvent.ACTION_UP:
            break;
          case MotionEvent.ACTION_MOVE:
            int newLeftMargin;
            if (rtl) {
              // E.g. start margin 100 with the finger moving from raw x 300 to 340 gives 140
              // left-to-right and 60 right-to-left.
              newLeftMargin = (int) (startMarginX - (event.getRawX() - startRawX));
            } else {
              newLeftMargin = (int) (startMarginX + (event.getRawX() - startRawX));
            }
            int newTopMargin = (int) (startMarginY + (event.getRawY() - startRawY));

            // The zero floor is applied first, so when the image is wider or taller than the
            // stored screen size the negative upper bound wins.
            if (newLeftMargin < 0) newLeftMargin = 0;
            if (newTopMargin < 0) newTopMargin = 0;
            if (newLeftMargin > activity.screenWidth - params.width)
              newLeftMargin = activity.screenWidth - params.width;
            if (newTopMargin > activity.screenHeight - params.height)
              newTopMargin = activity.screenHeight - params.height;
            params.setMarginStart(newLeftMargin);
            params.topMargin = newTopMargin;
            activity.container.updateViewLayout(activity.watermarkImage, params);
            // The clamped position is saved for the current orientation, so each orientation keeps
            // its own spot.
            if (activity.isPortrait()) {
              activity.portraitX = newLeftMargin;
              activity.portraitY = newTopMargin;
            } else {
              activity.landscapeX = newLeftMargin;
              activity.landscapeY = newTopMargin;
            }
            // Save is enabled once, on the first move that leaves unsaved changes while it is
            // disabled.
            activity.pendingChange = true;
            if (activity.hasUnsavedChanges() && !activity.saveEnabled) {
              activity.enableSaveButton();
            }
            handled = true;
            break;
        }
        return handled;
      }
    });

    // 48 dp converted to pixels for the square orientation button.
    int buttonSize = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            48, activity.getResources().getDisplayMetrics()));
    FrameLayout.LayoutParams defaultParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
    defaultParams.gravity = Gravity.TOP | Gravity.START;
    // The usable screen size point supplies the button's start and top margins.
    Point usableScreenSize = WatermarkNewActivity.getUsableScreenSize(activity);

    defaultParams.setMarginStart(usableScreenSize.x);
    defaultParams.topMargin = usableScreenSize.y;

    activity.orientationButton = new AppCompatImageView(activity);
    activity.orientationButton.setImageResource(R.drawable.pref_orientation);
    activity.container.addView(activity.orientationButton, defaultParams);

    activity.orientationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FrameLayout.LayoutParams params =
            (FrameLayout.LayoutParams) activity.orientationButton.getLayoutParams();
        Point usableScreenSize = WatermarkNewActivity.getUsableScreenSize(activity);
        params.leftMargin = usableScreenSize.x;
        params.topMargin = usableScreenSize.y;
        activity.container.updateViewLayout(activity.orientationButton, params);
        // Watermark views are removed before the requested orientation flips, and the stored
        // screen size is refreshed from getScreenSize afterwards.
        activity.removeWatermarkViews();

        if (activity.isPortrait()) {
          activity.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          activity.setRequestedOrientation(activity.orientation);
        } else {
          activity.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          activity.setRequestedOrientation(activity.orientation);
        }
        Point screenSize = activity.getScreenSize();
        activity.screenWidth = screenSize.x;
        activity.screenHeight = screenSize.y;
      }
    });

    int minScale = activity.getMinScalePercent();
    activity.sizeSeekBar = new AppCompatSeekBar(activity, null);
    activity.sizeSeekBar.setThumb(ContextCompat.getDrawable(activity, R.drawable.watermark_seek_bar_thumb_size));

    // Offset added to the progress value: 8 in portrait, 4 in landscape.
    final int minOffset = activity.isPortrait() ? 8 : 4;

    // The bar spans 100 - minScale steps, and its progress is scale percent minus minScale plus
    // the offset. E.g. portrait scale 0.5 with minScale 20 gives 50 - 20 + 8 = 38 of 80.
    activity.sizeSeekBar.setMax(100 - minScale);
    if (activity.isPortrait()) {
      activity.sizeSeekBar.setProgress((int) (activity.portraitScale * 100 - minScale + minOffset));
    } else {
      activity.sizeSeekBar.setProgress((int) (activity.landscapeScale * 100 - minScale + minOffset));
    }

    // BlendModeColorFilter needs API 29, so older versions tint through the PorterDuff overload.
    if (ScreenRecorderHelper.isAndroid10OrLater()) {
      activity.sizeSeekBar.getProgressDrawable().setColorFilter(
              new BlendModeColorFilter(activity.accentColor, BlendMode.SRC_IN));
    } else {
      activity.sizeSeekBar.getProgressDrawable()
              .setColorFilter(activity.accentColor, PorterDuff.Mode.SRC_IN);
    }

    if (activity.container != null) {
      Point sz = activity.getScreenSize();
      // The bar is two thirds of the screen width, with a start margin of one sixth that centres
      // it. A 1080 px screen gives a 720 px bar at margin 180, placed 100 px from the top.
      int w = (int) (sz.x / 1.5);
      FrameLayout.LayoutParams seekBarParams = new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.WRAP_CONTENT);
      seekBarParams.gravity = Gravity.TOP | Gravity.START;
      seekBarParams.width = w;
      seekBarParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
      seekBarParams.setMarginStart(sz.x / 6);
      seekBarParams.topMargin = 100;
      activity.container.addView(activity.sizeSeekBar, seekBarParams);
    }

    activity.sizeSeekBar.setOnSeekBarChangeListener(new WatermarkSizeChangeListener(activity, minOffset, minScale));

    final Runnable addCancelButtonRunnable =
        new Runnable() {
          @Override
          public void run() {
            activity.addCancelButton();
          }
        };

    activity.addAlphaSlider();

    // Save starts disabled and is enabled at once only if the activity already reports unsaved
    // changes; otherwise a SaveButtonDisabler is run through runOnUiThread.
    activity.saveEnabled = false;
    activity.saveButton = new AppCompatButton(activity);

    if (activity.hasUnsavedChanges()) {
      activity.enableSaveButton();
    } else if (activity.saveButton != null) {
      activity.saveEnabled = false;
      activity.runOnUiThread(new SaveButtonDisabler(activity));
    }

    activity.saveButton.setText(R.string.watermark_btn_save);
    activity.saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.watermark_button_save));

    FrameLayout.LayoutParams saveParms = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    // Centred in the container with zero margins.
    saveParms.gravity = Gravity.CENTER;
    saveParms.leftMargin = 0;
    saveParms.topMargin = 0;

    if (activity.container != null) {
      activity.container.addView(
          activity.saveButton,
          saveParms);
    }

    activity.saveButton.setOnClickListener(new SaveButtonClickListener(activity));

    // The cancel button is added 100 ms later through the main looper rather than during this run.
    new Handler(Looper.getMainLooper()).postDelayed(addCancelButtonRunnable, 100);
  }
}
