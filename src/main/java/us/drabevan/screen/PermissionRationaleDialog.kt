package us.drabevan.screen

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.zipoapps.permissions.PermissionRequester
import unnamed.RequesterClickListener

/**
 * Shows a rationale dialog for the notification permission.
 */
internal object PermissionRationaleDialog : (PermissionRequester) -> Unit {
    /**
     * Shows a dialog with only an OK button, so RequesterClickListener built from the requester is
     * the only button action.
     */
    override fun invoke(requester: PermissionRequester) {
        val context: Context = requester.c
        val title: String = context.getString(R.string.notification_permission_required)
        val message: String = context.getString(R.string.notification_permission_rationale_message)
        val okText: String = context.getString(R.string.permissions_dialog_ok)
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(okText, RequesterClickListener(requester, 0))
            .show()
    }
}
