/*
 * Lets the user position, scale and fade a watermark image over the screen, one placement for
 * portrait and one for landscape, and persist the result. Settings are read asynchronously by
 * loadSettings, which seeds both the current fields and a saved baseline before loading the image.
 * Slider and layout callbacks change the current fields, and hasUnsavedChanges compares them with
 * that baseline to decide when Save is enabled and when leaving asks to save. Views are torn down
 * in onStop and on configuration changes and rebuilt through loadSettings, with the viewsRemoved
 * and stopped flags keeping that teardown and rebuild paired.
 */
package us.drabevan.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Locale;

import unnamed.LocaleManager;
import unnamed.SaveButtonDisabler;
import unnamed.ScreenRecorderHelper;
import unnamed.WatermarkLoadTask;

import us.drabevan.screen.controls.VerticalSeekBar;
import us.drabevan.screen.dialog.SimpleAlertDialog;
import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.watermark.WatermarkSettings;

public class WatermarkNewActivity
    extends BaseActivity {
  public FrameLayout container;
  public int screenWidth;
  public int screenHeight;
  public String fileName;

  /**
   * Stays 0 until an image has been measured, and getMinScalePercent treats a 0 side as below 28,
   * returning 100.
   */
  public int imageWidth = 0;
  public int imageHeight = 0;
  public AppCompatImageView watermarkImage;
  public LinearLayout controlsLayout;
  public AppCompatButton saveButton;
  public AppCompatButton cancelButton;
  /**
   * Set by onStop and read by onResume, so that views are rebuilt only after a stop that actually
   * removed them.
   */
  public boolean stopped;
  /**
   * Makes removeWatermarkViews run once per teardown; loadSettings clears it again.
   */
  public boolean viewsRemoved;
  /**
   * Tracks whether the Save button is already styled as enabled, so enableSaveIfChanged restyles
   * it only once per batch of edits.
   */
  public boolean saveEnabled;
  public boolean pendingChange;
  public boolean settingsLoaded = false;
  // 1 = portrait, 0 = landscape
  public int orientation = 0;
  /**
   * Current on-screen position per orientation, taken from the image's layout margins by
   * updateWatermarkLayout.
   */
  public int portraitX, portraitY, landscapeX, landscapeY;
  public float portraitScale, landscapeScale;
  /**
   * Last loaded or saved values, the baseline that hasUnsavedChanges compares the current fields
   * against.
   */
  public int savedPortraitX, savedPortraitY, savedLandscapeX, savedLandscapeY;
  /**
   * 0.5 holds only until the first settings load overwrites both scales.
   */
  public float savedPortraitScale = 0.5f, savedLandscapeScale = 0.5f;
  public int accentColor;
  public TooltipManager tooltipHelper;
  /**
   * Current image alpha from 0 to 255; 180 holds until settings load.
   */
  public int alpha = 180;
  public int savedAlpha;
  public VerticalSeekBar alphaSeekBar;
  public AppCompatSeekBar sizeSeekBar;
  public AppCompatImageView orientationButton;

  @Override
  public void onBackPressed() {
    // When there are edits, the dialog offers save-then-leave or leave without saving; the
    // superclass call is wrapped in each callback because the dialog calls it later, outside this
    // method.
    if (hasUnsavedChanges()) {
      showUnsavedDialog(new Runnable() {
        @Override
        public void run() {
          saveWatermark();
          try {
            WatermarkNewActivity.super.onBackPressed();
          } catch (Throwable th) {
            ScreenRecorderHelper.logError("ursdebug", th);
          }
        }
      }, new Runnable() {
        @Override
        public void run() {
          try {
            WatermarkNewActivity.super.onBackPressed();
          } catch (Throwable th) {
            ScreenRecorderHelper.logError("ursdebug", th);
          }
        }
      });
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Teardown must come first: updateOrientation then picks the new dimensions, and loadSettings
    // rebuilds for them while keeping in-memory edits, because settingsLoaded is already true.
    removeWatermarkViews();
    updateOrientation();
    loadSettings();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_watermark_new);
    // Orientation is computed before loadSettings so the first layout and the alpha slider offset
    // use the right mode.
    updateOrientation();
    tooltipHelper = new TooltipManager();
    accentColor = ContextCompat.getColor(this, R.color.dialog_positive);
    fileName = getIntent().getStringExtra("EXTRA_FILE_NAME");
    container = findViewById(R.id.frame_container);
    loadSettings();
    // The 100 ms delay gives the settings load a chance to create the controls, since showTooltips
    // skips any control that is still null.
    new Handler()
        .postDelayed(
            new Runnable() {
              @Override
              public void run() {
                showTooltips();
              }
            },
            100);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The first resume after onCreate does nothing here, because stopped is still false and
    // onCreate has already loaded.
    if (stopped && viewsRemoved) {
      loadSettings();
    }
  }

  @Override
  public void onStop() {
    try {
      super.onStop();
    } catch (Throwable th) {
      ScreenRecorderHelper.logError("ursdebug", th);
    }
    // Views are removed even if super.onStop threw, so the next resume always rebuilds from a
    // clean container.
    removeWatermarkViews();
    stopped = true;
  }

  public final void removeWatermarkViews() {
    // A second call, such as onStop followed by a configuration change, returns early until
    // loadSettings resets the flag.
    if (viewsRemoved) {
      return;
    }
    if (container != null) {
      try {
        if (watermarkImage != null) container.removeView(watermarkImage);
        if (controlsLayout != null) container.removeView(controlsLayout);
        if (orientationButton != null) container.removeView(orientationButton);
        if (sizeSeekBar != null) container.removeView(sizeSeekBar);
        if (alphaSeekBar != null) container.removeView(alphaSeekBar);
        if (saveButton != null) container.removeView(saveButton);
        if (cancelButton != null) container.removeView(cancelButton);
      } catch (Throwable th) {
        ScreenRecorderHelper.logError("ursdebug", th);
      }
    }
    viewsRemoved = true;
  }

  /**
   * Static so that callbacks holding only the activity can trigger it; with no scaled file there
   * is nothing to show, so it returns without posting anything.
   */
  public static void loadWatermarkImage(WatermarkNewActivity activity) {
    File file = ScreenRecorderHelper.getScaledWatermarkFile(activity, activity.fileName);
    if (file == null || !file.exists()) {
      return;
    }
    activity.runOnUiThread(new WatermarkLoadTask(activity, file));
  }

  /**
   * Gives the smallest scale, as a percent, at which the image's shorter side is still 28 px. For
   * example, a 200x140 image has dim 140, and 28/140 = 0.2 gives 20%; an image under 28 px is
   * never shrunk (100%).
   */
  public final int getMinScalePercent() {
    int dim = Math.min(imageWidth, imageHeight);
    if (dim < 28) {
      return 100;
    }
    return Math.round(28f / (float) dim * 100f);
  }

  public final boolean isPortrait() {
    return orientation == 1;
  }

  /**
   * Uses the display size instead of the configuration's orientation; a square screen counts as
   * portrait (1).
   */
  public final void updateOrientation() {
    Point screenSize = getScreenSize();
    screenWidth = screenSize.x;
    screenHeight = screenSize.y;
    if (screenWidth > screenHeight) {
      orientation = 0;
    } else {
      orientation = 1;
    }
  }

  public final void enableSaveButton() {
    // A no-op before the controls exist; saveEnabled is set first so repeated slider events do not
    // restyle the button again.
    if (saveButton == null) return;
    saveEnabled = true;
    saveButton.setEnabled(true);
    saveButton.setBackgroundResource(R.drawable.button_selector_watermark_need_to_save);
    saveButton.setTextColor(ContextCompat.getColor(this, R.color.watermark_button_save));
  }

  public final boolean hasUnsavedChanges() {
    // Alpha is in both checks because one alpha is shared by both orientations. Scales are
    // compared with exact float inequality, so any tiny drift counts as a change.
    boolean positionChanged =
        (savedPortraitX != portraitX
            || savedPortraitY != portraitY
            || savedPortraitScale != portraitScale
            || savedAlpha != alpha);
    boolean landscapeChanged =
        (savedLandscapeX != landscapeX
            || savedLandscapeY != landscapeY
            || savedLandscapeScale != landscapeScale
            || savedAlpha != alpha);
    // pendingChange reports edits that the position and scale fields do not capture.
    return positionChanged || landscapeChanged || pendingChange;
  }

  /**
   * Either callback may be null, in which case that button only dismisses the dialog.
   */
  public final void showUnsavedDialog(Runnable action, Runnable cancelAction) {
    SimpleAlertDialog.create(this)
        .setMessage(getString(R.string.watermark_dialog_message_not_saved))
        .setOkButton(
            R.string.watermark_btn_save,
            new Runnable() {
              @Override
              public void run() {
                if (action != null) {
                  action.run();
                }
              }
            })
        .setCancelButton(
            R.string.watermark_btn_cancel,
            new Runnable() {
              @Override
              public void run() {
                if (cancelAction != null) {
                  cancelAction.run();
                }
              }
            })
        .showSafely(getSupportFragmentManager(), "tag");
  }

  public final void saveWatermark() {
    Bitmap bitmap = null;
    try {
      if (watermarkImage != null) {
        Drawable drawable = watermarkImage.getDrawable();
        // If the drawable is missing or not a BitmapDrawable this throws, the error is logged, and
        // bitmap stays null, so only the settings are saved.
        Bitmap oldBitmap = ((BitmapDrawable) drawable).getBitmap();
        // A copy is taken so the file written below is independent of the bitmap the view keeps
        // displaying.
        bitmap = Bitmap.createBitmap(oldBitmap);
      }
    } catch (Throwable th) {
      ScreenRecorderHelper.logError("ursdebug", th);
    }
    WatermarkSettings settings = new WatermarkSettings();
    settings.setFileName(fileName);
    // This mapping matches loadSettings: the portrait point and scale, the landscape point and
    // scale, and alpha.
    settings.setPortraitCoordinates(new Point(portraitX, portraitY));
    settings.setScaleFactorPortrait(portraitScale);
    settings.setLandscapeCoordinates(new Point(landscapeX, landscapeY));
    settings.setScaleFactorLandscape(landscapeScale);
    settings.setAlpha(alpha);

    // The application context is used because these writes and saveBitmapToFile may outlive this
    // activity.
    Context context = getApplicationContext();
    PreferenceHelper.putInt(
        context,
        R.string.settings_key_custom_watermark_x_portrait,
        settings.getPortraitCoordinates().x,
        false);
    PreferenceHelper.putInt(
        context,
        R.string.settings_key_custom_watermark_y_portrait,
        settings.getPortraitCoordinates().y,
        false);
    PreferenceHelper.putFloat(
        context,
        R.string.settings_key_custom_watermark_scale_portrait,
        settings.getScaleFactorPortrait(),
        false);
    PreferenceHelper.putInt(
        context,
        R.string.settings_key_custom_watermark_x_landscape,
        settings.getLandscapeCoordinates().x,
        false);
    PreferenceHelper.putInt(
        context,
        R.string.settings_key_custom_watermark_y_landscape,
        settings.getLandscapeCoordinates().y,
        false);
    PreferenceHelper.putFloat(
        context,
        R.string.settings_key_custom_watermark_scale_landscape,
        settings.getScaleFactorLandscape(),
        false);
    // reInitFromCache is chained only onto the last of the seven writes.
    PreferenceHelper.putInt(
            context,
            R.string.settings_key_custom_watermark_alpha,
            settings.getAlpha(),
            false)
        .reInitFromCache(context);
    // The settings object is also saved as a whole, apart from the seven individual preference
    // keys written above.
    settings.save(context);

    // Only the image for the current orientation is written; the other orientation's file is left
    // as it is.
    if (isPortrait()) {
      if (bitmap != null) {
        File bitmapFile =
            ScreenRecorderHelper.getPortraitWatermarkFile(getApplicationContext(), fileName);
        ScreenRecorderHelper.saveBitmapToFile(getApplicationContext(), bitmap, bitmapFile);
      }
    } else {
      if (bitmap != null) {
        File bitmapFile =
            ScreenRecorderHelper.getLandscapeWatermarkFile(getApplicationContext(), fileName);
        ScreenRecorderHelper.saveBitmapToFile(getApplicationContext(), bitmap, bitmapFile);
      }
    }
    // The saved values are the new baseline for detecting unsaved edits.
    savedPortraitX = portraitX;
    savedPortraitY = portraitY;
    savedPortraitScale = portraitScale;
    savedLandscapeX = landscapeX;
    savedLandscapeY = landscapeY;
    savedLandscapeScale = landscapeScale;
    savedAlpha = alpha;
    // Clearing settingsLoaded makes the next loadSettings re-read the baseline from the saved file
    // rather than keep the in-memory values.
    settingsLoaded = false;
    pendingChange = false;
    if (saveButton != null) {
      saveEnabled = false;
      // The button is disabled via runOnUiThread because saveWatermark can run from dialog
      // callbacks.
      runOnUiThread(new SaveButtonDisabler(this));
    }
  }

  public final void showTooltips() {
    // Reads the flag with a default of false, so on first use the tooltips are queued and the flag
    // is stored as true before the first one is shown.
    PreferenceHelper.get(
            this,
            R.string.settings_key_tooltip_watermark_is_shown,
            Boolean.valueOf(false),
            new PostExecuteListener() {
              @Override
              public void onSharedPreferencesGet(Object obj) {
                // The value arrives on a worker thread; tooltips are views, so it is handed to the
                // UI thread first.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                  runOnUiThread(() -> onSharedPreferencesGet(obj));
                  return;
                }
                boolean isShown = (Boolean) obj;
                if (!isShown) {
                  // In right-to-left layouts the tooltips anchored at START are placed BOTTOM or
                  // TOP instead.
                  boolean isRightToLeft = LocaleManager.isRightToLeft2(Locale.getDefault());
                  if (alphaSeekBar != null) {
                    tooltipHelper.addSimpleTooltip(
                        WatermarkNewActivity.this,
                        alphaSeekBar,
                        R.string.watermark_tooltip_alpha,
                        isRightToLeft ? Gravity.BOTTOM : Gravity.START);
                  }
                  if (sizeSeekBar != null) {
                    tooltipHelper.addSimpleTooltip(
                        WatermarkNewActivity.this,
                        sizeSeekBar,
                        R.string.watermark_tooltip_size,
                        Gravity.BOTTOM);
                  }
                  if (orientationButton != null) {
                    tooltipHelper.addSimpleTooltip(
                        WatermarkNewActivity.this,
                        orientationButton,
                        R.string.watermark_tooltip_orientation,
                        isRightToLeft ? Gravity.TOP : Gravity.START);
                  }
                  PreferenceHelper.putBoolean(
                      WatermarkNewActivity.this,
                      R.string.settings_key_tooltip_watermark_is_shown,
                      true);
                  // Tooltips are only queued above; showNextToolTip starts showing them in order.
                  tooltipHelper.showNextToolTip();
                }
              }
            }, 1);
  }

  public final void addCancelButton() {
    cancelButton = new AppCompatButton(this);
    cancelButton.setBackgroundResource(R.drawable.button_selector_watermark);
    cancelButton.setText(R.string.watermark_btn_cancel);
    cancelButton.setTextSize(
        TypedValue.COMPLEX_UNIT_PX,
        getResources().getDimension(R.dimen.watermark_button_cancel));
    cancelButton.setTextColor(ContextCompat.getColor(this, R.color.watermark_button_cancel));

    FrameLayout.LayoutParams cancelParams =
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    // CENTER gravity plus the topMargin set after layout places Cancel one button height plus 20
    // px below the centre.
    cancelParams.gravity = Gravity.CENTER;
    cancelParams.leftMargin = 0;
    if (container != null) container.addView(cancelButton, cancelParams);

    // Follows the same pattern as onBackPressed, but finishes the activity instead of delegating
    // to the superclass.
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (hasUnsavedChanges()) {
          showUnsavedDialog(
              new Runnable() {
                @Override
                public void run() {
                  saveWatermark();
                  finish();
                }
              },
              new Runnable() {
                @Override
                public void run() {
                  finish();
                }
              });
        } else {
          finish();
        }
      }
    });
    ViewTreeObserver ob = cancelButton.getViewTreeObserver();
    // Measured sizes are known only after a layout pass, so resizing waits for the first global
    // layout and the listener removes itself to run once.
    ob.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (cancelButton != null) {
          cancelButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // Give both buttons the size of the larger one
        int saveW = -2; int saveH = -2; int cancelW = -2; int cancelH = -2;
        if (saveButton != null) {
          saveW = saveButton.getMeasuredWidth();
          saveH = saveButton.getMeasuredHeight();
        }
        if (cancelButton != null) {
          cancelW = cancelButton.getMeasuredWidth();
          cancelH = cancelButton.getMeasuredHeight();
        }
        int maxW = (cancelW >= saveW ? cancelW : saveW);
        int maxH = (cancelH >= saveH ? cancelH : saveH);

        if (saveButton != null) {
          try {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) saveButton.getLayoutParams();
            if (lp != null) {
              lp.width = maxW;
              lp.height = maxH;
              if (container != null) container.updateViewLayout(saveButton, lp);
            }
          } catch (Exception e) {
            ScreenRecorderHelper.logError("ursdebug", e);
          }
        }
        if (cancelButton != null) {
          try {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cancelButton.getLayoutParams();
            int spacing = 20;
            if (lp != null) {
              lp.height = maxH;
              lp.width = maxW;
              // The margin pushes Cancel down from the centre by the shared height plus 20 px, so
              // the equal-sized buttons stack without overlapping.
              lp.topMargin = maxH + spacing;
            }
            if (container != null) container.updateViewLayout(cancelButton, lp);
          } catch (Exception e) {
            ScreenRecorderHelper.logError("ursdebug", e);
          }
        }
      }
    });
  }

  public final void addAlphaSlider() {
    try {
      // The layout direction is passed so the vertical bar can orient itself for right-to-left
      // locales.
      alphaSeekBar = new VerticalSeekBar(this, getResources().getConfiguration().getLayoutDirection());
      alphaSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.watermark_seek_bar_thumb_opacity));
      // The offset between progress and alpha depends on orientation, 8 in portrait and 12 in
      // landscape, and the clamping below reuses it.
      int min = 12;
      if (isPortrait()) {
        min = 8;
      }
      int rangeSize = 205;
      alphaSeekBar.setMax(rangeSize);
      // Inverse of the mapping in onProgressChanged: in portrait, alpha 180 gives progress 180 -
      // 50 - 8 = 122.
      alphaSeekBar.setProgress(alpha - 50 - min);
      // BlendModeColorFilter exists only from Android 10, so older versions fall back to the
      // PorterDuff overload.
      if (ScreenRecorderHelper.isAndroid10OrLater()) {
        alphaSeekBar
            .getProgressDrawable()
            .setColorFilter(new BlendModeColorFilter(accentColor, BlendMode.SRC_IN));
      } else {
        alphaSeekBar
            .getProgressDrawable()
            .setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
      }
      if (container != null) {
        FrameLayout frame_layout = container;
        VerticalSeekBar v_seek_bar = alphaSeekBar;
        Point displaySize = getScreenSize();
        // The slider is two thirds of the screen height and starts one sixth down. On a 1080x2340
        // screen that is 1560 px tall, 390 px from the top, with a 980 px start margin.
        int sliderHeight = (int) ((double) displaySize.y / 1.5);
        FrameLayout.LayoutParams sliderParams =
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, sliderHeight);
        sliderParams.gravity = Gravity.TOP | Gravity.START;
        sliderParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        sliderParams.height = sliderHeight;
        sliderParams.setMarginStart(displaySize.x - (int) 100);
        sliderParams.topMargin = displaySize.y / 6;
        frame_layout.addView(v_seek_bar, sliderParams);
      }
      final int offset = min;
      alphaSeekBar.setOnSeekBarChangeListener(
          new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {}

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {}

            @Override
            public void onProgressChanged(
                SeekBar seekBar, int progress, boolean fromUser) {
              // Keep the progress inside [offset, rangeSize - offset]
              if (progress <= offset) {
                // Setting the progress fires this listener again with the clamped value, which
                // then only hits this same branch.
                seekBar.setProgress(offset);
              } else if (progress >= rangeSize - offset) {
                seekBar.setProgress(rangeSize - offset);
              } else {
                alpha = progress + 50 + offset;
                if (watermarkImage != null) {
                  watermarkImage.setImageAlpha(alpha);
                }
                // Save is enabled only when the new alpha actually differs from the baseline and
                // the button is not already enabled.
                enableSaveIfChanged(WatermarkNewActivity.this);
              }
            }
          });
    } catch (Throwable th) {
      ScreenRecorderHelper.logError("ursdebug", th);
    }
  }

  @SuppressLint({"ClickableViewAccessibility", "deprecation"})
  public final void loadSettings() {
    // The flag is cleared before the file checks, so a later removeWatermarkViews runs again even
    // if this call returns early.
    viewsRemoved = false;
    File dir = ScreenRecorderHelper.getScaledWatermarkFile(getApplicationContext(), fileName);
    if (dir == null) {
      return;
    }
    if (!dir.exists()) {
      return;
    }
    WatermarkSettings.getSettingsFromFile(
        getApplicationContext(),
        fileName,
        new PostExecuteListener() {
          @Override
          public void onPostExecute(Object obj) {
            // Results of any other type, including null, are ignored, leaving the fields and views
            // unchanged.
            if (!ScreenRecorderHelper.isExactClass(obj, WatermarkSettings.class)) {
              return;
            }
            WatermarkSettings watermarkSettings = (WatermarkSettings) obj;
            // Only the first result after creation or a save resets both baseline and current
            // values from file; later reloads, such as after rotation, keep the user's unsaved
            // edits and only reload the image.
            if (!settingsLoaded) {
              savedPortraitX = watermarkSettings.getPortraitCoordinates().x;
              savedPortraitY = watermarkSettings.getPortraitCoordinates().y;
              savedPortraitScale = watermarkSettings.getScaleFactorPortrait();
              savedLandscapeX = watermarkSettings.getLandscapeCoordinates().x;
              savedLandscapeY = watermarkSettings.getLandscapeCoordinates().y;
              savedLandscapeScale = watermarkSettings.getScaleFactorLandscape();
              savedAlpha = watermarkSettings.getAlpha();
              settingsLoaded = true;
              portraitX = savedPortraitX;
              portraitY = savedPortraitY;
              portraitScale = savedPortraitScale;
              landscapeX = savedLandscapeX;
              landscapeY = savedLandscapeY;
              landscapeScale = savedLandscapeScale;
              alpha = savedAlpha;

              loadWatermarkImage(WatermarkNewActivity.this);
            } else {
              loadWatermarkImage(WatermarkNewActivity.this);
            }
          }
        });
  }

  /**
   * Static helper that callbacks use to enable Save only on the transition from no edits to some
   * edits.
   */
  public static void enableSaveIfChanged(WatermarkNewActivity activity) {
    if (activity.hasUnsavedChanges() && !activity.saveEnabled) {
      activity.enableSaveButton();
    }
  }

  /**
   * Applies the current orientation's scale to the image size and then records the image's margins
   * as that orientation's position.
   */
  public static void updateWatermarkLayout(WatermarkNewActivity activity) {
    if (activity.watermarkImage == null) {
      return;
    }
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.watermarkImage.getLayoutParams();
    if (lp == null) return;
    // The scale is raised to the minimum before sizing, so the stored scale itself changes. For
    // example, with a 200x140 image and a 0.1 scale it becomes 0.2, giving 40x28.
    float minScaleFactor = activity.getMinScalePercent() * 1.0f / 100.0f;
    if (activity.isPortrait()) {
      if (activity.portraitScale < minScaleFactor) activity.portraitScale = minScaleFactor;
      lp.width = (int) (activity.imageWidth * activity.portraitScale);
      lp.height = (int) (activity.imageHeight * activity.portraitScale);
    } else {
      if (activity.landscapeScale < minScaleFactor) activity.landscapeScale = minScaleFactor;
      lp.width = (int) (activity.imageWidth * activity.landscapeScale);
      lp.height = (int) (activity.imageHeight * activity.landscapeScale);
    }
    if (activity.container != null) activity.container.updateViewLayout(activity.watermarkImage, lp);
    // The position is read back from the margins after the update, so X and Y always match what
    // the layout holds.
    if (activity.isPortrait()) {
      activity.portraitX = lp.leftMargin;
      activity.portraitY = lp.topMargin;
    } else {
      activity.landscapeX = lp.leftMargin;
      activity.landscapeY = lp.topMargin;
    }
  }

  /**
   * Returns a new Point on each call, so callers such as getUsableScreenSize may modify it without
   * affecting anything else.
   */
  public final Point getScreenSize() {
    Point point = new Point();
    getWindow().getWindowManager().getDefaultDisplay().getSize(point);
    return point;
  }

  public static Point getUsableScreenSize(WatermarkNewActivity activity) {
    // 48 dp is taken from each side on both axes. At density 2.0 that is 96 px, so a 1080-px width
    // becomes 888.
    int sysMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, activity.getResources().getDisplayMetrics());
    Point fullSize = activity.getScreenSize();
    fullSize.x -= sysMargin * 2;
    fullSize.y -= sysMargin * 2;
    return fullSize;
  }
}
