/*
 * Binds the wait dialog layout to a holder with its progress bar and message text. Either inflate
 * overload leads to bind, which looks up the loader first and the message second. It throws a
 * NullPointerException naming the first view that is missing; a successful bind casts the root to
 * LinearLayout and keeps it for getRoot.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class ProgressPleasewaitBinding {

    private final LinearLayout rootView;
    public final ProgressBar loader;
    public final TextView simpleDialogMessage;

    private ProgressPleasewaitBinding(LinearLayout rootView, ProgressBar loader, TextView simpleDialogMessage) {
        this.rootView = rootView;
        this.loader = loader;
        this.simpleDialogMessage = simpleDialogMessage;
    }

    public static ProgressPleasewaitBinding bind(View rootView) {
        int missingId = R.id.loader;
        ProgressBar loader = (ProgressBar) CoroutineScopeHelper.findChildViewById(R.id.loader, rootView);
        if (loader != null) {
            TextView simpleDialogMessage = (TextView) CoroutineScopeHelper.findChildViewById(R.id.simple_dialog_message, rootView);
            if (simpleDialogMessage != null) {
                return new ProgressPleasewaitBinding((LinearLayout) rootView, loader, simpleDialogMessage);
            }
            // Reached only when the loader was found but the message was not; if the loader is
            // missing, missingId keeps its initial loader id.
            missingId = R.id.simple_dialog_message;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }

    public static ProgressPleasewaitBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ProgressPleasewaitBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.progress_pleasewait, parent, false);
        if (attachToParent) {
            // The view is added before bind runs, so if bind then throws, the root stays attached
            // to the parent.
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
