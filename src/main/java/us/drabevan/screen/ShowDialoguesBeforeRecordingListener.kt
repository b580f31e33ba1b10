/*
 * Shows, one at a time on the UI thread, the prompts that come before a recording: overlay
 * permission for stay-awake or watermark, show-touches, and an orientation confirmation whose OK
 * starts recording. Each permission prompt hands its answer to a listener that calls
 * showDialoguesBeforeRecording again, so the chain restarts from the top after every answer. The
 * early returns keep a second dialog from opening in the same pass. When startRecording is false,
 * the chain ends by possibly showing tooltips instead of the orientation dialog.
 */
package us.drabevan.screen

import android.provider.Settings
import android.text.TextUtils

import java.util.Locale

import us.drabevan.screen.helpers.DialogHelper
import us.drabevan.screen.helpers.Helper
import us.drabevan.screen.helpers.PreferenceHelper
import us.drabevan.screen.helpers.SdkHelper

class ShowDialoguesBeforeRecordingListener(private val activity: MainActivity, //true if need to record.
                                           private val startRecording: Boolean) : PostExecuteListener() {

    override fun onGetRecordingPreferences(preferences: RecordingPreferences?) {
        if (preferences == null) {
            Helper.logW("MainActivity.showDialoguesBeforeRecording preferences is null")
            return
        }
        activity.runOnUiThread {
            // Stay awake dialog
            if (preferences.isStayAwakeEnabled() || preferences.isShowWatermarkEnabled()) {
                // The overlay prompt is only shown on API 23 or later. Below that, this step is
                // skipped.
                if (SdkHelper.isGreaterOrEquals23 && !Settings.canDrawOverlays(activity)) {
                    //Settings key
                    val settingsKey = when {
                        // Stay-awake is tested first, so when both options are on, its settings
                        // key is the one shown. The else value of 0 cannot be reached, because the
                        // outer condition guarantees one option is on.
                        preferences.isStayAwakeEnabled() -> R.string.settings_key_stay_awake
                        preferences.isShowWatermarkEnabled() -> R.string.settings_key_show_watermark
                        else -> 0
                    }

                    if (settingsKey > 0) {
                        DialogHelper.showSettingsDialog(activity,
                                settingsKey, StayAwakeSettingsListener(activity, settingsKey, startRecording))
                        return@runOnUiThread
                    }
                }
            }

            // Touches dialog
            var doNotStartToBringUpPreferenceDialogFirst = false

            var systemSettingsShowTouches = 0

            try {
                // If reading the setting fails, the value stays 0 and is treated as touches being
                // off.
                systemSettingsShowTouches = Settings.System.getInt(activity.getContentResolver(), "show_touches", 0)
            } catch (t: Throwable) {
                Helper.logEx(activity, t)
            }

            if (preferences.isShowTouchesEnabled()) {
                // Any value other than 1 counts as disabled. The OK handler below reads this again
                // through doNotStartToBringUpPreferenceDialogFirst.
                activity.mSystemSettingsShowTouchesWasDisabled = systemSettingsShowTouches != 1

                doNotStartToBringUpPreferenceDialogFirst = activity.mSystemSettingsShowTouchesWasDisabled
                // Below API 23 no dialog is shown here. The flag instead makes the orientation
                // dialog's OK handler turn show_touches on directly.
                if (doNotStartToBringUpPreferenceDialogFirst) {
                    if (SdkHelper.isGreaterOrEquals23) {
                        try {
                            val settingsKey = R.string.settings_key_show_touches
                            DialogHelper.showSettingsDialog(activity, settingsKey, ShowTouchesSettingsListener(activity, settingsKey, startRecording))
                            // Returns only when the dialog was shown. If showing it throws, the
                            // flow falls through to the later steps.
                            return@runOnUiThread
                        } catch (t: Throwable) {
                            Helper.logEx(activity, t)
                        }

                    }
                }
            } else {
                // The prompt below needs API 23 or later, a recording, NEVERMIND_SHOW_TOUCHES unset, and system
                // touches on.
                doNotStartToBringUpPreferenceDialogFirst = false

                // Touches are disabled
                if (SdkHelper.isGreaterOrEquals23
                        && !Singleton.getInstance().hasFlag(Flags.NEVERMIND_SHOW_TOUCHES)
                        && startRecording
                        && 1 == systemSettingsShowTouches) {
                    // The settings key 12345 is passed as is. ShowTouchesFlagListener handles the
                    // answer.
                    DialogHelper.showSettingsDialog(activity, 12345, ShowTouchesFlagListener(activity))
                    return@runOnUiThread
                }
            }

            // Without a recording the chain ends here; tooltips are skipped once MUST_SHOW_TOOLTIPS is set.
            if (!startRecording) {
                // Without a recording, tooltips are shown only while MUST_SHOW_TOOLTIPS is unset.
                if (!Singleton.getInstance().hasFlag(Flags.MUST_SHOW_TOOLTIPS)) {
                    activity.showToolTips()
                }
                return@runOnUiThread
            }

            //orientation
            var videoOrientation = Singleton.getInstance().currentOrientation
            // When the preference matches the default orientation, the current orientation is kept
            // and the message says rotating changes it. Otherwise the preference's integer
            // orientation is used, and if reading it throws, the current orientation stays.
            val thisCanBeChanged = if (TextUtils.equals(preferences.getOrientation(),
                            PreferenceHelper.getInstance(activity).getDefaultOrientation())) {
                R.string.this_can_be_changed_by_rotating
            } else {
                try {
                    videoOrientation = preferences.getOrientationInt()
                } catch (t: Throwable) {
                    Helper.logEx(activity, t)
                }

                // Orientation can not be changed due settings
                R.string.this_can_be_changed_in_settings
            }

            // A videoOrientation of 1 selects the portrait text. Any other value selects
            // landscape.
            activity.materialDialogDelegate.showSimpleAlertDialog(
                    activity.getString(thisCanBeChanged)
                    , activity.getString(R.string.video_will_be_recorded,
                            activity.getString(if (1 == videoOrientation)
                                R.string.orientation_portrait
                            else
                                R.string.orientation_landscape).lowercase(Locale.getDefault()))
                    , android.R.string.ok
                    , {
                        // This writes the system setting only on API 22 or below, and only when
                        // touches had been found off. On API 23 or later, the settings dialog
                        // earlier handles that case.
                        if (doNotStartToBringUpPreferenceDialogFirst && SdkHelper.isLessOrEquals22) {
                            Settings.System.putInt(activity.getContentResolver(), "show_touches", 1)
                        }

                        // Recording starts unless all three of these states are true at once.
                        if (!Singleton.getInstance().isInRecordingState()
                                || !Singleton.getInstance().isRecording() || !Singleton.getInstance().isCounting()) {
                            activity.startRecording()
                        }
                    },
                    android.R.string.cancel, { activity.setRecordButtonStatus(true) })
        }
    }
}
