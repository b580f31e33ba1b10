/*
 * Runs on the UI thread with loaded preferences and works through the checks that come before a
 * recording: overlay permission for stay-awake or watermark, the system show_touches setting, then
 * orientation confirmation. Each settings dialog returns early and hands the user's answer to a
 * callback (OverlayPermissionCallback, TouchesCallback, AwakeCallback). That callback either
 * restarts the chain through showDialoguesBeforeRecording or re-enables the record button. Only
 * when nothing interrupts does it reach the final alert, whose OK runs ConfirmRunnable and whose
 * Cancel runs CancelRunnable.
 */
package us.drabevan.screen;

import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;

import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.dialog.SimpleAlertDialog;
import us.drabevan.screen.helpers.DialogHelper;
import us.drabevan.screen.helpers.PreferenceHelper;

public class DialogsRunnable implements Runnable {

    final DialogsCallback owner;

    final RecordingPreferences prefs;

    public DialogsRunnable(DialogsCallback owner, RecordingPreferences prefs) {
        this.owner = owner;
        this.prefs = prefs;
    }

    @Override
    public void run() {
        boolean shouldRequestDialog = prefs.isStayAwakeEnabled() || prefs.isShowWatermarkEnabled();
        // Overlay permission is asked for only on Marshmallow and later, and only while it is
        // missing. The stay-awake label takes priority over the watermark label.
        if (shouldRequestDialog && ScreenRecorderHelper.isMarshmallowOrLater() && !Settings.canDrawOverlays(owner.activity)) {
            int resourceLabel = 0;
            if (prefs.isStayAwakeEnabled()) {
                resourceLabel = R.string.settings_key_stay_awake;
            } else if (prefs.isShowWatermarkEnabled()) {
                resourceLabel = R.string.settings_key_show_watermark;
            }
            if (resourceLabel > 0) {
                DialogHelper.showSettingsDialog(owner.activity, resourceLabel, new OverlayPermissionCallback(this, resourceLabel));
                return;
            }
        }
        int disableTouches;
        try {
            // show_touches is 1 when the system already draws touches. The read defaults to 0, and
            // any failure is logged and treated as 0.
            disableTouches = Settings.System.getInt(owner.activity.getContentResolver(), "show_touches", 0);
        } catch (Throwable th) {
            ScreenRecorderHelper.logError("ursdebug", th);
            disableTouches = 0;
        }
        boolean showTouches = false;
        if (prefs.isShowTouchesEnabled()) {
            // The flag is stored as "show_touches != 1". If touches are off, Marshmallow and later
            // ask through a settings dialog and stop here. If that dialog throws, the chain goes
            // on with showTouches true, so ConfirmRunnable can write the setting itself on the
            // legacy API.
            owner.activity.setMSystemSettingsShowTouchesWasDisabled(disableTouches != 1);
            showTouches = owner.activity.getMSystemSettingsShowTouchesWasDisabled();
            if (showTouches) {
                if (ScreenRecorderHelper.isMarshmallowOrLater()) {
                    try {
                        DialogHelper.showSettingsDialog(owner.activity, R.string.settings_key_show_touches, new TouchesCallback(this));
                        return;
                    } catch (Throwable th) {
                        ScreenRecorderHelper.logError("ursdebug", th);
                    }
                }
                showTouches = true;
            }
        } else if (ScreenRecorderHelper.isMarshmallowOrLater() && !Singleton.getInstance().hasFlag(Flags.NEVERMIND_SHOW_TOUCHES) &&
                owner.withAudio && 1 == disableTouches) {
            DialogHelper.showSettingsDialog(owner.activity, 12345, new AwakeCallback(this));
            return;
        }

        // Without audio, the chain ends here, showing only the tooltips unless MUST_SHOW_TOOLTIPS is set.
        if (!owner.withAudio) {
            if (!Singleton.getInstance().hasFlag(Flags.MUST_SHOW_TOOLTIPS)) {
                owner.activity.showToolTips();
            }
            return;
        }

        // The default orientation preference keeps the current orientation and says it follows
        // rotation. Any other value fixes the orientation from preferences, which stays at the
        // current one if parsing fails, and says to change it in settings.
        int recordingOrientation = Singleton.getInstance().currentOrientation;

        int resourceLabel = R.string.this_can_be_changed_in_settings;

        if (TextUtils.equals(prefs.getOrientation(), PreferenceHelper.getInstance(owner.activity).getDefaultOrientation())) {
            resourceLabel = R.string.this_can_be_changed_by_rotating;
        } else {
            try {
                recordingOrientation = prefs.getOrientationInt();
            } catch (Throwable th) {
                ScreenRecorderHelper.logError("ursdebug", th);
            }
        }
        // DIALOG will start recording
        try {
            // The title names portrait only for ORIENTATION_PORTRAIT; any other value reads as
            // landscape. A failure to show the dialog is logged.
            SimpleAlertDialog.create(owner.activity)
                    .setTitle(owner.activity.getString(R.string.video_will_be_recorded, owner.activity.getString(Configuration.ORIENTATION_PORTRAIT == recordingOrientation
                            ? R.string.orientation_portrait : R.string.orientation_landscape).toLowerCase()))
                    .setMessage(owner.activity.getString(resourceLabel))
                    .setOkButton(android.R.string.ok, new ConfirmRunnable(this, showTouches))
                    .setCancelButton(android.R.string.cancel, new CancelRunnable(this))
                    .showSafely(owner.activity.getSupportFragmentManager(), "tag");
        } catch (Throwable th) {
            ScreenRecorderHelper.logError("ursdebug", th);
        }
    }
}
