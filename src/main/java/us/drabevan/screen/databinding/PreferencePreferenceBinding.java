/*
 * Wraps an inflated preference row layout and holds typed references to its icon, summary, title
 * and widget frame, all found by platform ids. Callers either use one of the inflate overloads,
 * which end in bind, or call bind on a view they already have. bind resolves all four children
 * before building the holder, so a holder never has a null field.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class PreferencePreferenceBinding {

    private final LinearLayout rootView;
    public final ImageView icon;
    public final TextView summary;
    public final TextView title;
    public final LinearLayout widgetFrame;

    private PreferencePreferenceBinding(LinearLayout rootView, ImageView icon, TextView summary, TextView title, LinearLayout widgetFrame) {
        this.rootView = rootView;
        this.icon = icon;
        this.summary = summary;
        this.title = title;
        this.widgetFrame = widgetFrame;
    }

    public static PreferencePreferenceBinding bind(View rootView) {
        // Starts as the first id checked, so a failed icon lookup, which enters no branch, still
        // reports the icon. Each later failure overwrites it with the id of the view that was not
        // found.
        int missingId = android.R.id.icon;
        ImageView icon = (ImageView) CoroutineScopeHelper.findChildViewById(android.R.id.icon, rootView);
        if (icon != null) {
            TextView summary = (TextView) CoroutineScopeHelper.findChildViewById(android.R.id.summary, rootView);
            if (summary != null) {
                TextView title = (TextView) CoroutineScopeHelper.findChildViewById(android.R.id.title, rootView);
                if (title != null) {
                    LinearLayout widgetFrame = (LinearLayout) CoroutineScopeHelper.findChildViewById(android.R.id.widget_frame, rootView);
                    if (widgetFrame != null) {
                        // The cast throws a ClassCastException if the root is not a LinearLayout,
                        // even when all four children were found.
                        return new PreferencePreferenceBinding((LinearLayout) rootView, icon, summary, title, widgetFrame);
                    }
                    missingId = android.R.id.widget_frame;
                } else {
                    missingId = android.R.id.title;
                }
            } else {
                missingId = android.R.id.summary;
            }
        }
        // For example, with icon and summary present but no title, missingId holds
        // android.R.id.title, the widget frame is never looked up, and the message ends with that
        // id's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }

    public static PreferencePreferenceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PreferencePreferenceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.preference_preference, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
