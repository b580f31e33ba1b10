/*
 * Context checks and a logging helper for the screen recording service: readiness for the API 34
 * media-projection rules, detection of a running ScreenRecorderService, and shortening of intent
 * action names before sending them as events.
 */
package us.drabevan.screen

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import us.drabevan.screen.helpers.PreferenceHelper
import us.drabevan.screen.helpers.SdkHelper
import us.drabevan.screen.service.ScreenRecorderService
import us.drabevan.screen.utils.PhUtils

/**
 * On API 34 and above, true only when FOREGROUND_SERVICE_MEDIA_PROJECTION is granted, the app is
 * in the foreground, and either internal audio is selected or RECORD_AUDIO is granted. Older
 * versions always pass.
 */
fun Context.hasAllConditionsFor34(): Boolean = if (SdkHelper.isGreaterOrEquals34) {
    val selectedAudioSource =
        PreferenceHelper.getRecordingPreferences(this)
    val audioPermission = selectedAudioSource.isInternalAudio
            || PhUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)

    PhUtils.hasPermission(this, Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION)
            && audioPermission && MyApplication.isForeground
} else true


fun Context.isRecordServiceRunning(): Boolean {
    // Matches running services by class name only and reports the result through sendEvent before
    // returning it.
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    @Suppress("DEPRECATION")
    val isRunning = manager.getRunningServices(Integer.MAX_VALUE)
        .any { it.service.className == ScreenRecorderService::class.java.name }

    PhUtils.sendEvent("SERVICE isRunning: $isRunning")
    return isRunning
}

/**
 * Both prefix checks test the original action, and the prefixes differ, so at most one is
 * stripped. With prefix "A_", "android.intent.action.SCREEN_OFF" becomes "A_SCREEN_OFF".
 */
fun logActionEvent(prefix: String, action: String) {
    var modifiedAction: String = action
    if (action.startsWith("us.drabevan.screen.service.ScreenRecorderService."))
        modifiedAction = action.replace("us.drabevan.screen.service.ScreenRecorderService.", "")

    if (action.startsWith("android.intent.action."))
        modifiedAction = action.replace("android.intent.action.", "")

    val str = "$prefix$modifiedAction"
    val length = str.length
    // Events are cut to their first 39 characters; shorter strings pass unchanged.
    PhUtils.sendEvent(str.substring(0, if (length > 39) 39 else length))
}
