package us.drabevan.screen

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.zipoapps.permissions.PermissionRequester
import unnamed.CancelClickListener
import com.zipoapps.premiumhelper.util.PremiumHelperUtils

/**
 * Shows the notification permission dialog with OK and cancel buttons when [showRationale] is true.
 */
internal object PermissionRetryDialog : (PermissionRequester, Boolean) -> Unit {
    override fun invoke(requester: PermissionRequester, showRationale: Boolean) {
        // When showRationale is false, no dialog is shown and the requester is not used.
        if (showRationale) {
            val context: Context = requester.c
            val title: String = context.getString(R.string.notification_permission_required)
            val message: String =
                context.getString(R.string.notification_permission_rationale_message)
            val okText: String = context.getString(R.string.permissions_dialog_ok)
            // Uses the platform's built-in cancel string, not an app resource.
            val cancelText: String = context.getString(android.R.string.cancel)
            // Unlike the rationale dialog, OK opens the app's system settings instead of asking
            // the requester again.
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText) { _, _ -> PremiumHelperUtils.n(context as android.app.Activity) }
                .setNegativeButton(cancelText, CancelClickListener())
                .show()
        }
    }
}
