/*
 * Holds a typed reference to the summary text of an inflated version preference row, found by the
 * platform summary id. The inflate overloads inflate the layout and pass it to bind. bind throws a
 * NullPointerException naming that id if the summary is absent; otherwise it casts the root to
 * LinearLayout.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class PreferenceVersionBinding {

    private final LinearLayout rootView;
    public final TextView summary;

    private PreferenceVersionBinding(LinearLayout rootView, TextView summary) {
        this.rootView = rootView;
        this.summary = summary;
    }

    public static PreferenceVersionBinding bind(View rootView) {
        TextView summary = (TextView) CoroutineScopeHelper.findChildViewById(android.R.id.summary, rootView);
        if (summary != null) {
            return new PreferenceVersionBinding((LinearLayout) rootView, summary);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(android.R.id.summary)));
    }

    public static PreferenceVersionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PreferenceVersionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets layout params from it. Attaching is left to
        // addView below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.preference_version, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
