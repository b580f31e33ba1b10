/*
 * Binds the generic dialog layout to a holder with cancel and OK buttons, a message and a title.
 * The private constructor is called only from bind, which runs either directly on an existing view
 * or through the inflate overloads. bind looks the four views up in a fixed order and fails on the
 * first one it cannot find, so a holder only exists with all fields non-null. getRoot returns the
 * LinearLayout root that was bound.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class SimpleDialogBinding {

    private final LinearLayout rootView;
    public final Button simpleDialogButtonCancel;
    public final Button simpleDialogButtonOk;
    public final TextView simpleDialogMessage;
    public final TextView simpleDialogTitle;

    private SimpleDialogBinding(LinearLayout rootView, Button simpleDialogButtonCancel, Button simpleDialogButtonOk, TextView simpleDialogMessage, TextView simpleDialogTitle) {
        this.rootView = rootView;
        this.simpleDialogButtonCancel = simpleDialogButtonCancel;
        this.simpleDialogButtonOk = simpleDialogButtonOk;
        this.simpleDialogMessage = simpleDialogMessage;
        this.simpleDialogTitle = simpleDialogTitle;
    }

    public static SimpleDialogBinding bind(View rootView) {
        // Holds the id to report in the exception. It is set to the cancel button up front and
        // replaced in each nested else, so it names the first view that was null.
        int missingId = R.id.simple_dialog_button_cancel;
        Button simpleDialogButtonCancel = (Button) CoroutineScopeHelper.findChildViewById(R.id.simple_dialog_button_cancel, rootView);
        if (simpleDialogButtonCancel != null) {
            Button simpleDialogButtonOk = (Button) CoroutineScopeHelper.findChildViewById(R.id.simple_dialog_button_ok, rootView);
            if (simpleDialogButtonOk != null) {
                TextView simpleDialogMessage = (TextView) CoroutineScopeHelper.findChildViewById(R.id.simple_dialog_message, rootView);
                if (simpleDialogMessage != null) {
                    TextView simpleDialogTitle = (TextView) CoroutineScopeHelper.findChildViewById(R.id.simple_dialog_title, rootView);
                    if (simpleDialogTitle != null) {
                        return new SimpleDialogBinding((LinearLayout) rootView, simpleDialogButtonCancel, simpleDialogButtonOk, simpleDialogMessage, simpleDialogTitle);
                    }
                    missingId = R.id.simple_dialog_title;
                } else {
                    missingId = R.id.simple_dialog_message;
                }
            } else {
                missingId = R.id.simple_dialog_button_ok;
            }
        }
        // For example, if cancel and OK exist but the message does not, the title is never looked
        // up and the message carries simple_dialog_message's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }

    public static SimpleDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SimpleDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.simple_dialog, parent, false);
        // parent must be non-null whenever attachToParent is true, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
