/*
 * Wraps a list item layout whose root is itself a CheckedTextView, so bind does no child lookup:
 * it casts the root and stores it as both the root and text1. The inflate overloads inflate the
 * item layout, optionally add it to a parent, then call bind.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import us.drabevan.screen.R;

public final class ViewPreferenceListViewItemBinding {

    private final CheckedTextView rootView;
    public final CheckedTextView text1;

    private ViewPreferenceListViewItemBinding(CheckedTextView rootView, CheckedTextView text1) {
        this.rootView = rootView;
        this.text1 = text1;
    }

    public static ViewPreferenceListViewItemBinding bind(View rootView) {
        // The only check is that the view itself is non-null; a null root throws a
        // NullPointerException with the message rootView, and a non-CheckedTextView root fails the
        // cast.
        if (rootView != null) {
            CheckedTextView checkedTextView = (CheckedTextView) rootView;
            return new ViewPreferenceListViewItemBinding(checkedTextView, checkedTextView);
        }
        throw new NullPointerException("rootView");
    }

    public static ViewPreferenceListViewItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ViewPreferenceListViewItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_preference_list_view_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public CheckedTextView getRoot() {
        return this.rootView;
    }
}
