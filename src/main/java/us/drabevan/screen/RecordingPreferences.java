/*
 * Holds the recording settings read from a key-value map and derives values from them. setMap
 * stores the map, creates an empty change map and runs init, which reads each setting through
 * checkVar and computes the output file, orientation, corrected width and height, and bitrate.
 * checkVar writes a default back into the map whenever the stored value has the wrong type. put
 * stores a value and marks its key as changed, and reInit runs init again. The wizard flags, the
 * additional folder and the resolution are re-read only while their key is marked new, and reading
 * them clears that mark; every other setting is re-read on each init.
 */
package us.drabevan.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import androidx.collection.ArrayMap;

import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.helpers.SdkHelper;
import us.drabevan.screen.models.RecordAudioSettings;
import us.drabevan.screen.utils.FileManager;
import us.drabevan.screen.utils.FileUtils;
import us.drabevan.screen.utils.Resolution;

public class RecordingPreferences {

    /**
     * This is the caller's map object itself, assigned in setMap, so defaults written by checkVar
     * are visible to the caller.
     */
    private Map<String, Object> mapPref;
    /**
     * Maps a key to whether it was put since it was last pulled. A missing key counts as changed,
     * so the first init after setMap reads every pulled key.
     */
    private Map<String, Boolean> mapChanges;
    private String mAdditionalUriFolderForVideos;
    private String locale;
    private String storage;
    private int mCalibratedOnVer;
    private boolean wizardShown;
    private boolean lockScreen;
    private boolean shakeToStop;
    private boolean rateDialogShown;
    private int delay;
    private String delayMethod;
    private int beepVolume;
    private boolean stayAwakeEnabled;
    private boolean showTouchesEnabled;
    private boolean showWatermarkEnabled;
    private String resolution;
    private String customWatermarkUploadPath;
    private String customWatermarkCurrent;
    private int customWatermarkAlpha;
    private int customWatermarkXPortrait;
    private int customWatermarkYPortrait;
    private float customWatermarkScalePortrait;
    private int customWatermarkXLandscape;
    private int customWatermarkYLandscape;
    private float customWatermarkScaleLandscape;
    private boolean showWatermarkEnabledCustom;
    private int mFrameRate;
    private int mFrameInterval;
    private int mCorrectedWidth;
    private int mCorrectedHeight;
    private int mOrientationInt;
    private String mOrientationString;
    private boolean advancedRecordingMethod;
    private boolean internalAudio;
    private RecordAudioSettings recordAudioSettings;
    private boolean floatingButtonEnabled;
    private boolean floatingButtonHideWhenRecording;
    private int mBitrate;
    /**
     * Stays true unless its key is pulled and read in init.
     */
    private boolean needWizardAfterUpdate = true;
    /**
     * Set by init: null when non-default storage is paired with an additional folder (below API
     * 29), and left unchanged if the capture-file helper throws NullPointerException.
     */
    public File outputFile;

    /**
     * init runs right away through setMap, so every getter returns a computed value once
     * construction ends.
     */
    public RecordingPreferences(Context context, ArrayMap<String, Object> map) {
        setMap(context, map);
    }

    private int calcBitRate(int fps, int w, int h) {
        // Uses 0.12 bits per pixel per frame. For example, 30 fps at 1280x720 gives 30 × 0.12 ×
        // 921600 ≈ 3,317,760. The product is a float, and a float above the int range becomes
        // Integer.MAX_VALUE when cast.
        return (int) (fps * 0.12f * w * h);
    }

    public String getAdditionalUriFolderForVideos() {
        return mAdditionalUriFolderForVideos;
    }

    public int getBeepVolume() {
        return beepVolume;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public int getCorrectedHeight() {
        return mCorrectedHeight;
    }

    public int getCorrectedWidth() {
        return mCorrectedWidth;
    }

    public int getCustomWatermarkAlpha() {
        return customWatermarkAlpha;
    }

    public String getCustomWatermarkCurrent() {
        return customWatermarkCurrent;
    }

    public float getCustomWatermarkScaleLandscape() {
        return customWatermarkScaleLandscape;
    }

    public float getCustomWatermarkScalePortrait() {
        return customWatermarkScalePortrait;
    }

    public String getCustomWatermarkUploadPath() {
        return customWatermarkUploadPath;
    }

    public int getCustomWatermarkXLandscape() {
        return customWatermarkXLandscape;
    }

    public int getCustomWatermarkXPortrait() {
        return customWatermarkXPortrait;
    }

    public int getCustomWatermarkYLandscape() {
        return customWatermarkYLandscape;
    }

    public int getCustomWatermarkYPortrait() {
        return customWatermarkYPortrait;
    }

    public int getDelay() {
        return delay;
    }

    public String getDelayMethod() {
        return delayMethod;
    }

    public int getFrameInterval() {
        return mFrameInterval;
    }

    public int getFrameRate() {
        return mFrameRate;
    }

    public String getLocale() {
        return locale;
    }

    public String getOrientation() {
        return mOrientationString;
    }

    public int getOrientationInt() {
        return mOrientationInt;
    }

    public RecordAudioSettings getRecordAudioSettings() {
        return recordAudioSettings;
    }

    public String getResolution() {
        return resolution;
    }

    public String getStorage() {
        return storage;
    }

    private void init(Context context) {
        Helper.logI("---\r\nRecordingPreferences.init()\r\n----");

        // True on the first init, where the key is absent from mapChanges, and later only after
        // put; the pull clears the mark.
        if (pullCheckNewValue(context.getString(R.string.settings_key_start_need_wizard))) {
            needWizardAfterUpdate = checkVar(context.getString(R.string.settings_key_start_need_wizard), true);
        }

        // Read on every init with an int default, so a stored value of another type is replaced by
        // 0.
        mCalibratedOnVer = checkVar("isCalibratedOnVer", 0);
        if (pullCheckNewValue(context.getString(R.string.settings_key_additional_folder))) {
            mAdditionalUriFolderForVideos = checkVar(context.getString(R.string.settings_key_additional_folder), "");
        }

        if (pullCheckNewValue(context.getString(R.string.settings_key_start_wizard))) {
            wizardShown = checkVar(context.getString(R.string.settings_key_start_wizard), false);
        }
        // Comparing storage with the default below decides whether the output goes to the external
        // storage root or to another location.
        storage = checkVar(context.getString(R.string.settings_key_storage), PreferenceHelper.getInstance(context).getDefaultStorage());
        // Below API 29 an output file is chosen here; on API 29 and above the recording goes into
        // the media store's Movies/RecScreenRecorder folder, and outputFile is its place there.
        if (!SdkHelper.isGreaterOrEquals29) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            // For non-default storage without an additional folder, the external cache dirs path
            // replaces the root unless the helper returns the exact marker string compared below;
            // with an additional folder set, there is no output file.
            if (!TextUtils.equals(storage, PreferenceHelper.getInstance(context).getDefaultStorage())) {
                if (mAdditionalUriFolderForVideos == null || mAdditionalUriFolderForVideos.equals("")) {
                    String tmpExternalCacheDirs = FileUtils.getExternalCacheDirs(context);
                    if (!tmpExternalCacheDirs.equals("<>:\"/\\|?*")) {
                        root = tmpExternalCacheDirs;
                    }
                    try {
                        // A NullPointerException from the helper is logged, and outputFile keeps
                        // its previous value, which is null on the first init.
                        outputFile = FileUtils.getCaptureFileWithLetter(root);
                    } catch (NullPointerException e) {
                        Helper.logEx(context, e);
                    }
                } else {
                    outputFile = null;
                }
            } else {
                try {
                    outputFile = FileUtils.getCaptureFileWithLetter(root);
                } catch (NullPointerException e) {
                    Helper.logEx(context, e);
                }
            }
        } else {
            outputFile = new File(Environment.getExternalStorageDirectory(), FileManager.RELATIVE_VIDEO_PATH + FileUtils.getFilenameDateTime(Locale.US));
        }
        String defaultLocale = PreferenceHelper.getInstance(context).getDefaultLocale();
        locale = checkVar(context.getString(R.string.settings_key_locale), defaultLocale);

        lockScreen = checkVar(context.getString(R.string.settings_key_lock_screen), false);
        shakeToStop = checkVar(context.getString(R.string.settings_key_shake_to_stop), false);

        rateDialogShown = checkVar(context.getString(R.string.settings_key_rate_dialog_is_shown), false);

        String defaultRecordDelay = PreferenceHelper.getInstance(context).getDefaultRecordDelay();
        // Delay, beep volume, frame rate, audio channel, orientation and bitrate are stored as
        // strings. A stored value of another type is replaced by the default string, while a
        // non-numeric string makes parseInt throw NumberFormatException out of init.
        delay = Integer.parseInt(checkVar(context.getString(R.string.settings_key_record_delay), defaultRecordDelay));

        String defaultDelayMethod = PreferenceHelper.getInstance(context).getDefaultDelayMethod();
        delayMethod = checkVar(context.getString(R.string.settings_key_delay_method), defaultDelayMethod);

        String defaultBeepVolume = PreferenceHelper.getInstance(context).getDefaultBeepVolume();
        beepVolume = Integer.parseInt(checkVar(context.getString(R.string.settings_key_beep_volume), defaultBeepVolume));

        boolean defaultStayAwake = PreferenceHelper.getInstance(context).getDefaultStayAwake();
        stayAwakeEnabled = checkVar(context.getString(R.string.settings_key_stay_awake), defaultStayAwake);

        boolean defaultShowTouches = PreferenceHelper.getInstance(context).getDefaultShowTouches();
        showTouchesEnabled = checkVar(context.getString(R.string.settings_key_show_touches), defaultShowTouches);

        boolean defaultShowWatermark = PreferenceHelper.getInstance(context).getDefaultShowWatermark();
        showWatermarkEnabled = checkVar(context.getString(R.string.settings_key_show_watermark), defaultShowWatermark);

        boolean defaultShowFloatingButton = PreferenceHelper.getInstance(context).getDefaultShowFloatingButton();
        floatingButtonEnabled = checkVar(context.getString(R.string.settings_key_show_floating_button), defaultShowFloatingButton);

        boolean defaultHideFloatingButtonWhenRecording = PreferenceHelper.getInstance(context).getDefaultFloatingButtonHideWhenRecording();
        floatingButtonHideWhenRecording = checkVar(context.getString(R.string.settings_key_hide_floating_button_when_recording), defaultHideFloatingButtonWhenRecording);

        customWatermarkUploadPath = checkVar(context.getString(R.string.settings_key_custom_watermark_upload_path), "");
        // The custom watermark is enabled exactly when an upload path is stored; an empty string
        // turns it off.
        showWatermarkEnabledCustom = !TextUtils.isEmpty(customWatermarkUploadPath);
        customWatermarkCurrent = checkVar(context.getString(R.string.settings_key_custom_watermark_current), "");
        // Defaults: alpha 180, portrait position 0,0, landscape position -1,-1 and scale 0.5 for
        // both orientations.
        customWatermarkAlpha = checkVar(context.getString(R.string.settings_key_custom_watermark_alpha), 180);
        customWatermarkXPortrait = checkVar(context.getString(R.string.settings_key_custom_watermark_x_portrait), 0);
        customWatermarkYPortrait = checkVar(context.getString(R.string.settings_key_custom_watermark_y_portrait), 0);
        customWatermarkScalePortrait = checkVar(context.getString(R.string.settings_key_custom_watermark_scale_portrait), 0.5f);
        customWatermarkXLandscape = checkVar(context.getString(R.string.settings_key_custom_watermark_x_landscape), -1);
        customWatermarkYLandscape = checkVar(context.getString(R.string.settings_key_custom_watermark_y_landscape), -1);
        customWatermarkScaleLandscape = checkVar(context.getString(R.string.settings_key_custom_watermark_scale_landscape), 0.5f);

        String defaultFrameRate = PreferenceHelper.getInstance(context).getDefaultFrameRate();
        mFrameRate = Integer.parseInt(checkVar(context.getString(R.string.settings_key_frame_rate), defaultFrameRate));

        Integer defaultIFrameInterval = PreferenceHelper.getInstance(context).getDefaultIFrameInterval();
        // The default is an Integer, so only a stored Integer is kept; a stored String is replaced
        // by the default.
        mFrameInterval = checkVar(context.getString(R.string.settings_key_i_frame_interval), defaultIFrameInterval);

        // Below API 29 the && short-circuits, so internal audio is false and its key is neither
        // read nor filled with a default.
        boolean internalSound = SdkHelper.isGreaterOrEquals29 && checkVar(context.getString(R.string.settings_key_internal_sound), true);
        this.internalAudio = internalSound;

        String audioChannel = checkVar(context.getString(R.string.settings_key_recording_audio_channel), "1");
        recordAudioSettings = new RecordAudioSettings(internalSound, Integer.parseInt(audioChannel));

        // Written as an int by RecordActivity just before preferences are loaded; it defaults to
        // portrait when absent.
        int intCurrentOrientation = checkVar(context.getString(R.string.settings_key_current_orientation), Configuration.ORIENTATION_PORTRAIT);
        String tmpOrientation = checkVar(context.getString(R.string.settings_key_orientation), String.valueOf(Configuration.ORIENTATION_PORTRAIT));
        this.mOrientationString = tmpOrientation;
        this.mOrientationInt = Integer.parseInt(tmpOrientation);

        String defaultRecordingMethod = PreferenceHelper.getInstance(context).getDefaultRecordingMethod();
        String tmp = checkVar(context.getString(R.string.settings_key_recording_method), defaultRecordingMethod);
        // Only the exact string "0" selects the advanced method; any other stored value selects
        // the other one.
        advancedRecordingMethod = tmp.equals("0");

        // Width and height are recomputed only while the resolution key is new. Otherwise they
        // keep their earlier values, which the bitrate fallback below still uses.
        if (pullCheckNewValue(context.getString(R.string.settings_key_resolution))) {
            String defaultResolution = PreferenceHelper.getInstance(context).getDefaultResolution();
            resolution = checkVar(context.getString(R.string.settings_key_resolution), defaultResolution);

            // The setting is a percentage stored as a string and parsed as a double, so a
            // non-numeric value throws NumberFormatException.
            double posRes = Double.parseDouble(resolution);
            ArrayList<Resolution.ResolutionValues> resolutionValues = Singleton.getInstance().getResolutionValues();
            // The resolution list is built once and cached in the Singleton for later inits.
            if (resolutionValues == null) {
                resolutionValues = Resolution.clearedResolutions(context);
                Singleton.getInstance().setResolutionValues(resolutionValues);
            }

            int i = 0;
            // 100 is searched as 99. If no entry matches, the fallback turns 99 back into 100
            // percent of the real size; for example, "100" with no 99 entry gives the full screen
            // size.
            if (posRes == 100) {
                posRes = 99;
            }

            // The search is linear and uses exact double equality against each entry's percent.
            while (i < resolutionValues.size() && resolutionValues.get(i).getPercent() != posRes) {
                i++;
            }
            // Because i must be above 0, a match at index 0 takes the fallback branch, just like
            // no match at all.
            if (i > 0 && i < resolutionValues.size()) {
                int[] correct = Resolution.correctWidthHeight(resolutionValues.get(i).getResolution().x, resolutionValues.get(i).getResolution().y, intCurrentOrientation, mOrientationInt);
                mCorrectedWidth = correct[0];
                mCorrectedHeight = correct[1];
            } else {
                // Fallback order is the real size stored by RecordActivity, then display metrics,
                // then 0x0 if reading the metrics threw.
                Point point = Singleton.getInstance().getRealSize();
                if (point == null) {
                    DisplayMetrics metrics = null;
                    try {
                        metrics = context.getResources().getDisplayMetrics();
                    } catch (Throwable e) {
                        Helper.logEx(context, e);
                    }

                    point = new Point(metrics != null ? metrics.widthPixels : 0, metrics != null ? metrics.heightPixels : 0);
                }
                double percent = posRes == 99 ? 100 : posRes;
                int[] correct = Resolution.correctWidthHeight(point.x, point.y, intCurrentOrientation, percent, mOrientationInt);
                mCorrectedWidth = correct[0];
                mCorrectedHeight = correct[1];
            }
        }

        int bitrate = Integer.parseInt(checkVar(context.getString(R.string.settings_key_bitrate), PreferenceHelper.getInstance(context).getDefaultBitrate()));
        // A positive setting is read as Mbps, so 8 gives 8,000,000. Zero or a negative value uses
        // calcBitRate with the current frame rate and corrected size; with a 0x0 size that gives
        // 0.
        mBitrate = bitrate > 0 ? bitrate * 1000000 : calcBitRate(mFrameRate, mCorrectedWidth, mCorrectedHeight);
    }

    public boolean isAdvancedMethodRecording() {
        return advancedRecordingMethod;
    }

    public boolean isFloatingButtonEnabled() {
        return floatingButtonEnabled;
    }

    public boolean isFloatingButtonHideWhenRecording() {
        return floatingButtonHideWhenRecording;
    }

    public boolean isInternalAudio() {
        return internalAudio;
    }

    public boolean isLockScreen() {
        return lockScreen;
    }

    public boolean isNeedWizardAfterUpdate() {
        return needWizardAfterUpdate;
    }

    public boolean isRateDialogShown() {
        return rateDialogShown;
    }

    public boolean isShakeToStop() {
        return shakeToStop;
    }

    public boolean isShowTouchesEnabled() {
        return showTouchesEnabled;
    }

    public boolean isShowWatermarkEnabled() {
        return showWatermarkEnabled;
    }

    public boolean isShowWatermarkEnabledCustom() {
        return showWatermarkEnabledCustom;
    }

    public boolean isStayAwakeEnabled() {
        return stayAwakeEnabled;
    }

    public boolean isWizardShown() {
        return wizardShown;
    }

    // Returns the stored value if it has the default's type, otherwise stores and returns the default.
    private <T> T checkVar(String key, T type) {
        // The expected type comes from the default's runtime class, so the default must be
        // non-null. A stored value of another type is overwritten in mapPref by the default, which
        // is then returned.
        if (!Helper.instanceOf(mapPref.get(key), type.getClass())) {
            mapPref.put(key, type);
            return type;
        }
        // This cast is unchecked; it relies on the type test above matching T.
        return (T) mapPref.get(key);
    }

    private boolean checkNewValue(String key) {
        // With no change map every key reads as unchanged. A key never put or pulled reads as
        // changed, because a null entry counts as true.
        if (mapChanges == null) {
            return false;
        }
        Boolean changed = mapChanges.get(key);
        return changed == null || changed;
    }

    private boolean pullCheckNewValue(String key) {
        boolean tmp;
        // The assignment makes tmp true when a change map exists. The check then decides the
        // result, and a true result is consumed by marking the key false.
        if (tmp = mapChanges != null) {
            tmp = checkNewValue(key);
            if (tmp) {
                mapChanges.put(key, false);
            }
        }

        return tmp;
    }

    private void resetCheckNewValue(String key) {
        if (mapChanges != null) {
            // Marks the key as consumed without reading it, so the next init skips that pulled key
            // until it is put again.
            mapChanges.put(key, false);
        }
    }

    public void put(String key, Object tmp) {
        // Null values are ignored and leave the stored value and change mark untouched. mapChanges
        // always exists here, because the constructor runs setMap.
        if (tmp != null) {
            mapPref.put(key, tmp);
            mapChanges.put(key, true);
        }
    }

    public void reInit(Context context) {
        // A null or empty map skips init, so every field keeps its current value.
        if (mapPref != null && !mapPref.isEmpty()) {
            init(context);
        }
    }

    public void setMap(Context context, ArrayMap<String, Object> map) {
        Helper.logI("---\r\nRecordingPreferences.setMap()\r\n----");

        mapPref = map;
        // Earlier change marks are discarded with the old map, so the init below reads every
        // pulled key again.
        mapChanges = new ArrayMap<>(map.size());
        init(context);
    }
}
