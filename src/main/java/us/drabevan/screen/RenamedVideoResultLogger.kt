/*
 * Logs a debug line when a renamed-video activity result reports RESULT_OK; every other result
 * code is silently ignored.
 */
package us.drabevan.screen

import android.app.Activity.RESULT_OK
import androidx.activity.result.ActivityResult
import us.drabevan.screen.helpers.Helper

internal object RenamedVideoResultLogger : (ActivityResult) -> Unit {
    override fun invoke(activityResult: ActivityResult) {
        if (activityResult.resultCode == RESULT_OK) {
            Helper.logD("resultCode is OK for renamed video")
        }
    }
}
