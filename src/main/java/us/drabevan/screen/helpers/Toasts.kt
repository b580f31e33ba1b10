/*
 * Shows toasts from any thread. Each public method sets the duration, and the private overloads
 * build the toast inside runOnUiThread, which runs it at once on the main thread and posts it
 * there otherwise.
 */
package us.drabevan.screen.helpers

import android.app.Activity
import android.widget.Toast
import androidx.annotation.StringRes

object Toasts {

    private fun show(activity: Activity, @StringRes res: Int, length: Int) {
        activity.runOnUiThread { Toast.makeText(activity, res, length).show() }
    }

    private fun show(activity: Activity, text: String, length: Int) {
        activity.runOnUiThread { Toast.makeText(activity, text, length).show() }
    }

    fun showLong(activity: Activity, @StringRes message: Int) {
        show(activity, message, Toast.LENGTH_LONG)
    }

    fun showShort(activity: Activity, @StringRes message: Int) {
        show(activity, message, Toast.LENGTH_SHORT)
    }

    /**
     * Literal text can only be shown with the short duration.
     */
    fun showShort(activity: Activity, message: String) {
        show(activity, message, Toast.LENGTH_SHORT)
    }
}
