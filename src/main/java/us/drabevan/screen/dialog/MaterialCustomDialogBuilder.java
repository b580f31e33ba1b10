/*
 * Wraps a Material AlertDialog built from a layout resource: the constructor inflates the layout,
 * installs it as the dialog's view and shows it at once, so callers always receive an already
 * visible dialog. The other methods act on that dialog; setText and setButtonListener look views
 * up inside it and quietly skip ids that aren't found, which works because show() has already
 * built the content. Both return this so calls can be chained.
 */
package us.drabevan.screen.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import us.drabevan.screen.R;
import us.drabevan.screen.helpers.Helper;

public class MaterialCustomDialogBuilder {

    private final AlertDialog mAlertDialog;

    public MaterialCustomDialogBuilder(Context context, int resource) {
        mAlertDialog = new MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_App_MaterialAlertDialog)
                .setCancelable(true)
                .create();
        // Requested before show(), since window features must be requested before the dialog's
        // content is created; this leaves only the inflated layout visible.
        mAlertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(resource, null);
        // Use the inflated layout as the dialog's custom view without extra spacing
        // This must be set before show(), because the custom view is installed when the dialog
        // first creates its content.
        mAlertDialog.setView(view);
        mAlertDialog.show();
    }

    public void dismiss() {
        if (mAlertDialog != null) {
            try {
                // An exception while dismissing is passed to Helper.logEx and swallowed, so
                // dismiss never throws to its caller.
                mAlertDialog.dismiss();
            } catch (Exception ex) {
                Helper.logEx(ex);
            }
        }
    }

    public <T extends View> T findViewById(int id) {
        return mAlertDialog != null ? mAlertDialog.findViewById(id) : null;
    }

    public Context getContext() {
        return mAlertDialog != null ? mAlertDialog.getContext() : null;
    }

    public boolean isShowing() {
        return (mAlertDialog != null) && mAlertDialog.isShowing();
    }

    public MaterialCustomDialogBuilder setButtonListener(int id, View.OnClickListener listener) {
        Button button = mAlertDialog.findViewById(id);
        if (button != null) {
            button.setOnClickListener(listener);
        }
        return this;
    }

    public void setCancelable(boolean cancelable) {
        if (mAlertDialog != null) {
            mAlertDialog.setCancelable(cancelable);
        }
    }

    public MaterialCustomDialogBuilder setText(int id, CharSequence text) {
        TextView textView = mAlertDialog.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }
}
