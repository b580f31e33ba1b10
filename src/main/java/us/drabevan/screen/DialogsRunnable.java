package us.drabevan.screen;

import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;

import unnamed.AdUtils;
import unnamed.AppSettings;
import unnamed.DialogHolder;
import unnamed.RecordingPreferences;
import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.dialog.SimpleAlertDialog;

/**
 * Runs pre-recording dialogs one at a time. Each dialog returns early, and its callbacks restart
 * the chain from the top. A yes answer switches off that dialog's own condition, so the chain
 * moves on.
 */
public class DialogsRunnable implements Runnable {

    final DialogsCallback owner;

    final RecordingPreferences prefs;

    public DialogsRunnable(DialogsCallback owner, RecordingPreferences prefs) {
        this.owner = owner;
        this.prefs = prefs;
    }

    @Override
    public void run() {
        boolean shouldRequestDialog = prefs.stayAwake || prefs.showWatermark;
        if (shouldRequestDialog && ScreenRecorderHelper.isMarshmallowOrLater() && !Settings.canDrawOverlays(owner.activity)) {
            int resourceLabel = 0;
            // Stay awake is asked about before the watermark, and only one overlay dialog appears
            // per pass.
            if (prefs.stayAwake) {
                resourceLabel = R.string.settings_key_stay_awake;
            } else if (prefs.showWatermark) {
                resourceLabel = R.string.settings_key_show_watermark;
            }
            if (resourceLabel > 0) {
                DialogHolder.showPermissionDialog(owner.activity, resourceLabel, new OverlayPermissionCallback(this, resourceLabel));
                return;
            }
        }
        int disableTouches;
        try {
            // Defaults to 0 when the setting is absent. A failure also counts as 0.
            disableTouches = Settings.System.getInt(owner.activity.getContentResolver(), "show_touches", 0);
        } catch (Throwable th) {
            ScreenRecorderHelper.logError("ursdebug", th);
            disableTouches = 0;
        }
        boolean showTouches = false;
        if (prefs.showTouches) {
            // If show_touches is already 1, no dialog appears and nothing is switched later.
            owner.activity.showTouchesEnabled = disableTouches != 1;
            showTouches = owner.activity.showTouchesEnabled;
            if (showTouches) {
                if (ScreenRecorderHelper.isMarshmallowOrLater()) {
                    try {
                        DialogHolder.showPermissionDialog(owner.activity, R.string.settings_key_show_touches, new TouchesCallback(this));
                        return;
                    } catch (Throwable th) {
                        ScreenRecorderHelper.logError("ursdebug", th);
                    }
                }
                showTouches = true;
            }
        } else if (ScreenRecorderHelper.isMarshmallowOrLater() && !AppSettings.getInstance().hasFlag(8) &&
                owner.withAudio && 1 == disableTouches) {
            DialogHolder.showPermissionDialog(owner.activity, 12345, new AwakeCallback(this));
            return;
        }

        // Without audio, the chain ends here, showing only the tooltips unless flag 4 is set.
        if (!owner.withAudio) {
            if (!AppSettings.getInstance().hasFlag(4)) {
                owner.activity.showRecordingTooltips();
            }
            return;
        }

        int recordingOrientation = AppSettings.getInstance().orientation;

        int resourceLabel = R.string.this_can_be_changed_in_settings;

        // Auto mode records in the device's current orientation. Any other mode uses the
        // orientation from the preferences.
        if (TextUtils.equals(prefs.orientationMode, AdUtils.getCache(owner.activity).orientationModeAuto)) {
            resourceLabel = R.string.this_can_be_changed_by_rotating;
        } else {
            try {
                recordingOrientation = prefs.orientation;
            } catch (Throwable th) {
                ScreenRecorderHelper.logError("ursdebug", th);
            }
        }
        // DIALOG will start recording
        try {
            SimpleAlertDialog.builder(owner.activity)
                    .setTitle(owner.activity.getString(R.string.video_will_be_recorded, owner.activity.getString(Configuration.ORIENTATION_PORTRAIT == recordingOrientation
                            ? R.string.orientation_portrait : R.string.orientation_landscape).toLowerCase()))
                    .setMessage(owner.activity.getString(resourceLabel))
                    .setPositiveButton(android.R.string.ok, new ConfirmRunnable(this, showTouches))
                    .setNegativeButton(android.R.string.cancel, new CancelRunnable(this))
                    .show(owner.activity.getSupportFragmentManager(), "tag");
        } catch (Throwable th) {
            ScreenRecorderHelper.logError("ursdebug", th);
        }
    }
}
