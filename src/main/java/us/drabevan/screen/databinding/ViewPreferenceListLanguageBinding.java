/*
 * Binds one language list row to a holder with two text views and a radio button. bind checks
 * these three in that order against the row's root and throws a NullPointerException naming the
 * first one it cannot find. Otherwise it casts the root to LinearLayout and builds the holder. The
 * inflate overloads create the row from its layout and run it through bind, attaching it to the
 * parent only when asked.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class ViewPreferenceListLanguageBinding {

    private final LinearLayout rootView;
    public final TextView textLanguage;
    public final TextView textLanguageNative;
    /**
     * bind casts the view under text_language_radio to RadioButton, so a different widget type
     * there throws a ClassCastException.
     */
    public final RadioButton textLanguageRadio;

    private ViewPreferenceListLanguageBinding(LinearLayout rootView, TextView textLanguage, TextView textLanguageNative, RadioButton textLanguageRadio) {
        this.rootView = rootView;
        this.textLanguage = textLanguage;
        this.textLanguageNative = textLanguageNative;
        this.textLanguageRadio = textLanguageRadio;
    }

    public static ViewPreferenceListLanguageBinding bind(View rootView) {
        // Starts at the first id checked; the two else branches below replace it when a later
        // lookup fails.
        int missingId = R.id.text_language;
        TextView textLanguage = (TextView) CoroutineScopeHelper.findChildViewById(R.id.text_language, rootView);
        if (textLanguage != null) {
            TextView textLanguageNative = (TextView) CoroutineScopeHelper.findChildViewById(R.id.text_language_native, rootView);
            if (textLanguageNative != null) {
                RadioButton textLanguageRadio = (RadioButton) CoroutineScopeHelper.findChildViewById(R.id.text_language_radio, rootView);
                if (textLanguageRadio != null) {
                    return new ViewPreferenceListLanguageBinding((LinearLayout) rootView, textLanguage, textLanguageNative, textLanguageRadio);
                }
                missingId = R.id.text_language_radio;
            } else {
                missingId = R.id.text_language_native;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }

    public static ViewPreferenceListLanguageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ViewPreferenceListLanguageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is always false here, so the inflater only uses parent for layout params;
        // attaching, if wanted, happens next.
        View root = inflater.inflate(R.layout.view_preference_list_language, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
