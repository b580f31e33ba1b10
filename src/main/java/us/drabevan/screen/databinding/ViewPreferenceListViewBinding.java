/*
 * Binds the list view layout to a holder with the single ListView under the platform list id. bind
 * throws a NullPointerException naming that id when the list is absent. The inflate overloads
 * inflate the layout, attach it if asked, and delegate to bind.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class ViewPreferenceListViewBinding {

    private final LinearLayout rootView;
    public final ListView list;

    private ViewPreferenceListViewBinding(LinearLayout rootView, ListView list) {
        this.rootView = rootView;
        this.list = list;
    }

    public static ViewPreferenceListViewBinding bind(View rootView) {
        ListView list = (ListView) CoroutineScopeHelper.findChildViewById(android.R.id.list, rootView);
        if (list != null) {
            // Only one child is checked, so no missingId variable is needed, and the message below
            // always names android.R.id.list.
            return new ViewPreferenceListViewBinding((LinearLayout) rootView, list);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(android.R.id.list)));
    }

    public static ViewPreferenceListViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ViewPreferenceListViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_preference_list_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
