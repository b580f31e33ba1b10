package us.drabevan.screen

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.zipoapps.permissions.PermissionRequester

/**
 * Shows a rationale dialog for the notification permission.
 */
internal object PermissionRationaleDialog : (PermissionRequester) -> Unit {
    /**
     * Shows a dialog with only an OK button, which asks the requester for the permission again.
     */
    override fun invoke(requester: PermissionRequester) {
        val context: Context = requester.c
        val title: String = context.getString(R.string.notification_permission_required)
        val message: String = context.getString(R.string.notification_permission_rationale_message)
        val okText: String = context.getString(R.string.permissions_dialog_ok)
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(okText) { _, _ -> requester.b() }
            .show()
    }
}
