/*
 * Checks free space before recording and either starts recording or warns that space is low. The
 * storage chosen in the preferences picks the source: internal space when it equals
 * defaultStorage, otherwise the external cache directories, but only if an SD card is present. The
 * result goes to the UI thread, where the check decides between startRecordingAfterPrepare and an
 * alert.
 */
package us.drabevan.screen

import unnamed.ErrorReporter

import us.drabevan.screen.helpers.FreeSpace
import us.drabevan.screen.helpers.Helper
import us.drabevan.screen.utils.FileUtils

class PrepareStartRecordingListener(private val defaultStorage: String,
                                    private val activity: MainActivity,
                                    private val audioOn: Boolean) : PostExecuteListener() {

    override fun onGetRecordingPreferences(preferences: RecordingPreferences?) {
        if (preferences == null) {
            Helper.logW("MainActivity.prepareStartRecording preferences is null")
            return
        }
        // Stays 0 when the storage is not the default and there is no SD card, or when the query
        // throws. Either case counts as low space.
        var freeSpaceMb: Long = 0

        try {
            if (defaultStorage == preferences.getStorage()) {
                // Integer division into whole megabytes: 104857599 bytes gives 99, not 100.
                freeSpaceMb = FreeSpace.getFreeSpaceBytes() / 1048576
            } else if (FileUtils.hasSd(activity)) {
                val caches = FileUtils.getExternalCacheDirs(activity)
                val freeMemory: Long = FreeSpace.getFreeMemory(caches)
                freeSpaceMb = freeMemory / 1048576
            }
        } catch (e: Exception) {
            ErrorReporter.getInstance().logException(e)
        }
        // The check is strict, so exactly 100 MB is still low. For example, 150 MB passes.
        val isFreeSpaceAvailable = booleanArrayOf(freeSpaceMb > 100L)
        activity.runOnUiThread {
            if (isFreeSpaceAvailable[0]) {
                activity.startRecordingAfterPrepare(audioOn)
            } else {
                // Re-enables the record button before the alert, so Cancel needs no action of its
                // own.
                activity.setRecordButtonStatus(true)
                activity.materialDialogDelegate.showSimpleAlertDialog(
                        activity.getString(R.string.alert_low_space, 100),
                        null/*Alert no need title*/,
                        android.R.string.ok, {
                            // Record anyway despite the low free space
                            activity.mWithAudio = audioOn
                            // Restarts the dialog chain with recording requested, which skips this
                            // free-space check.
                            activity.showDialoguesBeforeRecording(true)
                        }, android.R.string.cancel, {
                    // Nothing
                })
            }
        }
    }
}
