/*
 * Binds the premium dialog layout to a holder with its OK button, description and title, checked
 * in that order. bind stops at the first child it cannot find and throws a NullPointerException
 * whose message carries that child's resource name. The inflate overloads inflate the layout,
 * optionally add it to a parent, then delegate to bind. The holder's fields are final and set once
 * in the private constructor.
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

public final class PremiumDialogBinding {

    private final LinearLayout rootView;
    public final Button buttonOk;
    public final TextView textViewDescription;
    public final TextView textViewTitle;

    private PremiumDialogBinding(LinearLayout rootView, Button buttonOk, TextView textViewDescription, TextView textViewTitle) {
        this.rootView = rootView;
        this.buttonOk = buttonOk;
        this.textViewDescription = textViewDescription;
        this.textViewTitle = textViewTitle;
    }

    public static PremiumDialogBinding bind(View rootView) {
        // Preset to the button id so that a failed first lookup, which skips every branch, still
        // reports the right view.
        int missingId = R.id.button_ok;
        Button buttonOk = (Button) CoroutineScopeHelper.findChildViewById(R.id.button_ok, rootView);
        if (buttonOk != null) {
            TextView textViewDescription = (TextView) CoroutineScopeHelper.findChildViewById(R.id.textViewDescription, rootView);
            if (textViewDescription != null) {
                TextView textViewTitle = (TextView) CoroutineScopeHelper.findChildViewById(R.id.textViewTitle, rootView);
                if (textViewTitle != null) {
                    return new PremiumDialogBinding((LinearLayout) rootView, buttonOk, textViewDescription, textViewTitle);
                }
                missingId = R.id.textViewTitle;
            } else {
                missingId = R.id.textViewDescription;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }

    public static PremiumDialogBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout params from its XML are not applied and the view is
        // never attached.
        return inflate(inflater, null, false);
    }

    public static PremiumDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.premium_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
