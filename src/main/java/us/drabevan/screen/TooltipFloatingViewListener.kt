/*
 * Starts the floating widget service with ACTION_INIT when the floating button is enabled and not
 * yet initialized. Unlike the other listeners here, it calls the activity directly rather than
 * through runOnUiThread.
 */
package us.drabevan.screen

import us.drabevan.screen.helpers.Helper

class TooltipFloatingViewListener(private val activity: MainActivity) : PostExecuteListener() {

    override fun onGetRecordingPreferences(preferences: RecordingPreferences?) {
        if (preferences == null) {
            Helper.logW("MainActivity.showTooltipFloatingView preferences is null")
            return
        }
        if (preferences.isFloatingButtonEnabled()) {
            if (!Singleton.getInstance().isFloatingInited()) {
                activity.startFloatingWidgetService("ACTION_INIT")
            }
        }
    }
}
