/*
 * Loads recording settings from a shared key-value map into typed public fields, writing a default
 * back into the map whenever a value is missing or of another type. A second map of per-key flags
 * is set by putValue and cleared by consumeFlag. The wizard, premium and resolution entries are
 * re-read only when their key has no flag yet or was changed since the last read. init runs from
 * the constructor and can be called again. Width and height come from display size, orientation
 * and a scale percentage, and the bitrate is derived last from them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Map;

import javax.annotation.Nullable;

import us.drabevan.screen.R;

public class RecordingPreferences {
  public Map<String, Object> prefsMap;
  public Map<String, Boolean> dirtyFlags;
  public String resolution;
  public int width;
  public int height;
  public int bitrate;
  public int frameRate;
  public int iFrameInterval;
  public boolean isPremium;
  public int recordDelay;
  public String delayMethod;
  public boolean useDefaultRecordingMethod;
  public boolean stayAwake;
  public boolean lockScreen;
  public boolean shakeToStop;
  public boolean startWizard;
  public boolean rateDialogShown;
  public boolean needWizard = true;
  public String storagePath;
  public int beepVolume;
  public String orientation;
  public int orientationValue;
  public boolean showTouches;
  public boolean showWatermark;
  public boolean showFloatingButton;
  public boolean hideFloatingButtonWhenRecording;
  public boolean hasCustomWatermark;
  public String customWatermarkUploadPath;
  public String customWatermarkCurrent;
  @Nullable
  public File storageDir;

  public RecordingPreferences(Context context, SettingsMap<String, Object> mapObject) {
    ScreenRecorderHelper.logDebug("---\r\nRecordingPreferences.setMap()\r\n----");
    prefsMap = mapObject;
    // The flag map starts empty, so consumeFlag reports every gated key as changed on the first
    // init pass.
    dirtyFlags = new SettingsMap<String, Boolean>(mapObject.size);
    init(context);
  }

  public final void init(Context context) {
    ScreenRecorderHelper.logDebug("---\r\nRecordingPreferences.init()\r\n----");

    // Gated read: when the flag is false the field keeps its previous value, which is true for
    // needWizard on a fresh object.
    if (consumeFlag(context.getString(R.string.settings_key_start_need_wizard))) {
      needWizard = (boolean) getOrPut(context.getString(R.string.settings_key_start_need_wizard),
              true);
    }

    final int currentVer = (int) getOrPut("isCalibratedOnVer", 0);

    if (consumeFlag(context.getString(R.string.settings_key_start_wizard))) {
      startWizard = (boolean) getOrPut(context.getString(R.string.settings_key_start_wizard),
              false);
    }

    if (consumeFlag(context.getString(R.string.settings_key_is_premium))) {
      isPremium = (boolean) getOrPut(context.getString(R.string.settings_key_is_premium),false);
    }

    storagePath = (String) getOrPut(context.getString(R.string.settings_key_storage), AdUtils.getInstance(context).defaultStoragePath);
    // Storage is only prepared below Android 10; from 10 onward storageDir is not set here and
    // stays null on a fresh object.
    if (!ScreenRecorderHelper.isAndroid10OrLater()) {
      String prefix = Environment.getExternalStorageDirectory().getAbsolutePath();
      // A storage path other than the default swaps the external storage root for the app's
      // external files path, unless the helper returned exactly the reserved-character string.
      if (!TextUtils.equals(storagePath, AdUtils.getInstance(context).defaultStoragePath)) {
        String override = ScreenRecorderHelper.getAppExternalFilesPath(context);
        if (!override.equals("<>:\"/\\|?*")) {
          prefix = override;
        }
      }
      // A NullPointerException from file creation is logged and leaves storageDir unset instead of
      // failing init.
      try {
        storageDir = ScreenRecorderHelper.createVideoFile(prefix);
      } catch (java.lang.NullPointerException ex) {
        ScreenRecorderHelper.logError("ursdebug", ex);
      }
    }

    String locale = (String) getOrPut(context.getString(R.string.settings_key_locale),
            AdUtils.getInstance(context).defaultLocale);
    lockScreen = (boolean) getOrPut(context.getString(R.string.settings_key_lock_screen), false);
    shakeToStop = (boolean) getOrPut(context.getString(R.string.settings_key_shake_to_stop), false);
    rateDialogShown = (boolean) getOrPut(context.getString(R.string.settings_key_rate_dialog_is_shown), false);
    // Numeric settings are stored as strings and parsed here, so a non-numeric stored string makes
    // parseInt throw NumberFormatException out of init.
    recordDelay = Integer.parseInt((String) getOrPut(context.getString(R.string.settings_key_record_delay),
            AdUtils.getInstance(context).defaultRecordDelay));
    delayMethod = (String) getOrPut(context.getString(R.string.settings_key_delay_method),
            AdUtils.getInstance(context).defaultDelayMethod);
    beepVolume = Integer.parseInt((String) getOrPut(context.getString(R.string.settings_key_beep_volume), AdUtils.getInstance(context).defaultBeepVolume));
    stayAwake = (boolean) getOrPut(context.getString(R.string.settings_key_stay_awake), AdUtils.getInstance(context).defaultStayAwake);
    showTouches = (boolean) getOrPut(context.getString(R.string.settings_key_show_touches), AdUtils.getInstance(context).defaultShowTouches);
    showWatermark = (boolean) getOrPut(context.getString(R.string.settings_key_show_watermark), AdUtils.getInstance(context).defaultShowWatermark);
    showFloatingButton = (boolean) getOrPut(context.getString(R.string.settings_key_show_floating_button), AdUtils.getInstance(context).defaultShowFloatingButton);
    hideFloatingButtonWhenRecording = (boolean) getOrPut(context.getString(R.string.settings_key_hide_floating_button_when_recording), AdUtils.getInstance(context).defaultHideFloatingButtonWhenRecording);

    customWatermarkUploadPath = (String) getOrPut(context.getString(R.string.settings_key_custom_watermark_upload_path), "");
    // An empty upload path means no custom watermark.
    hasCustomWatermark = !TextUtils.isEmpty(customWatermarkUploadPath);
    customWatermarkCurrent = (String) getOrPut(context.getString(R.string.settings_key_custom_watermark_current), "");

    frameRate = Integer.parseInt((String) getOrPut(context.getString(R.string.settings_key_frame_rate),
            AdUtils.getInstance(context).defaultFrameRate));
    // Unlike frame rate, this value is kept as an Integer; getOrPut accepts a stored value only
    // when its class matches the default's.
    iFrameInterval = (int) getOrPut(context.getString(R.string.settings_key_i_frame_interval),
            AdUtils.getInstance(context).defaultIFrameInterval);
    final int currentOrientation = (int) getOrPut(context.getString(R.string.settings_key_current_orientation), 1);
    orientation = (String) getOrPut(context.getString(R.string.settings_key_orientation), "1");
    // orientation is a numeric string such as "1"; any other text throws here.
    orientationValue = Integer.parseInt(orientation);

    // True only when the stored recording method equals the string "0".
    useDefaultRecordingMethod = getOrPut(context.getString(R.string.settings_key_recording_method),
            AdUtils.getInstance(context).defaultRecordingMethod).equals("0");
    // Width and height are recomputed only when the resolution key is flagged; otherwise they keep
    // their values from an earlier pass.
    if (consumeFlag(context.getString(R.string.settings_key_resolution))) {
      this.resolution = (String) getOrPut(context.getString(R.string.settings_key_resolution),
              AdUtils.getInstance(context).defaultResolution);
      double scale = Double.parseDouble(resolution);
      // A scale of 100 marks the default choice, which may be replaced below. A scale of 99 is run
      // as 100 but is never overridden, e.g. "99" gives scale 100 with the flag false.
      boolean needToOverrideDefaultResolution = scale == 100.0;
      if (scale == 99) {
        scale = 100.0;
      }
      // A failure reading display metrics is logged; width and height then keep their previous
      // values, and any recompute below starts from zero original sizes.
      DisplayMetrics metrics = null;
      try {
        metrics = context.getResources().getDisplayMetrics();
      } catch (Throwable t) {
        ScreenRecorderHelper.logError("ursdebug", t);
      }
      int sOrigWidth;
      int sOrigHeight;
      if (metrics != null) {
        sOrigWidth = metrics.widthPixels;
        sOrigHeight = metrics.heightPixels;

        // The default recording method takes the helper's screen size instead of the metrics
        // dimensions.
        if (useDefaultRecordingMethod) {
          Point sso = ScreenRecorderHelper.getScreenSize(context, false);
          sOrigWidth = sso.x;
          sOrigHeight = sso.y;
        }

        int[] scaleRes = ScreenRecorderHelper.computeScaledDimensions(sOrigWidth, sOrigHeight,
                currentOrientation, scale, orientationValue);
        width = scaleRes[0];
        height = scaleRes[1];
      } else {
        sOrigWidth = 0;
        sOrigHeight = 0;
      }
      // The default size is kept when it matches an offered resolution. Otherwise the shorter side
      // is mapped through targetHeights, and the scale of the first option whose height equals
      // that target is used. For example, a computed 1080x2400 looks up 1080.
      if (needToOverrideDefaultResolution) {
        ResolutionOptions ro = ScreenRecorderHelper.getResolutionOptions(context);
        // only override when the computed size is not one of the offered resolutions
        boolean enabled = true;
        // scales and resolutions are read at the same index, so entry i of each describes one
        // option.
        for (int i = 0; i < ro.scales.size(); i++) {
          // Point.equals(x, y) tests x against height and y against width.
          if (!ro.resolutions.get(i).equals(height, width)) {
            continue;
          }
          enabled = false;
          break;
        }
        needToOverrideDefaultResolution = enabled;
        if (needToOverrideDefaultResolution) {
          ScreenRecorderHelper.logDebug("needToOverrideDefaultResolution");
          int minSide = Math.min(width, height);

          // A shorter side missing from targetHeights yields the -1 default and leaves the
          // computed size as is.
          boolean suitableTarget = IntentKeys.targetHeights.get(minSide, -1) != -1;
          if (suitableTarget) {
            int targetRes = IntentKeys.targetHeights.get(minSide);
            for (int i = 0; i < ro.resolutions.size(); i++) {
              Point res = ro.resolutions.get(i);
              if (targetRes != res.y) {
                continue;
              }
              String sScale = ro.scales.get(i);
              // An unparsable scale string is logged and the previous scale is kept.
              try {
                scale = Double.parseDouble(sScale);
              } catch (Throwable t) {
                ScreenRecorderHelper.logError("ursdebug", t);
              }
              break;
            }
            // When no option height matched, the scale here is still 100.
            int[] scaleRes = ScreenRecorderHelper.computeScaledDimensions(sOrigWidth,
                    sOrigHeight, currentOrientation, scale, orientationValue);
            width = scaleRes[0];
            height = scaleRes[1];
            ScreenRecorderHelper.logDebug("new resolution " + width + "x" + height);
          }
        }
      }
    }
    int targetBitrate = Integer.parseInt((String) getOrPut(context.getString(R.string.settings_key_bitrate),
            AdUtils.getInstance(context).defaultBitrate));
    // A positive setting is multiplied by one million. Zero or less falls back to 0.12 bits per
    // pixel per frame, e.g. 30 fps at 1280x720 gives about 30 * 0.12 * 1280 * 720 = 3,317,760.
    bitrate = targetBitrate > 0 ? (targetBitrate * 1000 * 1000) : (int) (frameRate * 0.12f * width * height);
  }

  public void putValue(String key, Object value) {
    // Null values are dropped without flagging the key.
    if (value == null) {
      return;
    }
    prefsMap.put(key, value);
    // Flagging the key makes the next init re-read it if it is one of the gated keys.
    dirtyFlags.put(key, true);
  }

  // Stores and returns the default when the stored value is missing or of another type
  public final Object getOrPut(String key, Object defValue) {
    if (ScreenRecorderHelper.isExactClass(prefsMap.get(key), defValue.getClass())) {
      return prefsMap.get(key);
    } else {
      // Overwrites a stored value of another type, e.g. an Integer where the default is a String.
      prefsMap.put(key, defValue);
      return defValue;
    }
  }

  /**
   * Reports a key as changed when it has no flag or its flag is true, and clears the flag so the
   * key reads as unchanged until putValue sets it again; without a flag map it returns false.
   */
  public final boolean consumeFlag(String key) {
    if (dirtyFlags != null) {
      boolean dirty = dirtyFlags != null && (dirtyFlags.get(key) == null || dirtyFlags.get(key));
      if (dirty) {
        dirtyFlags.put(key, false);
      }
      return dirty;
    }
    return false;
  }
}
