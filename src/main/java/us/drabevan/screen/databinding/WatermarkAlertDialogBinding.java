/*
 * Binds the watermark alert dialog layout to a holder with three buttons, a message, a scroll view
 * and a content panel. bind resolves the negative, neutral and positive buttons, then the message
 * and the scroll view, in that order. It throws a NullPointerException naming the first view that
 * is missing, and builds the holder only after all five are found. The inflate overloads inflate
 * the layout, optionally attach it, and go through bind.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class WatermarkAlertDialogBinding {

    private final LinearLayout rootView;
    public final Button buttonNegative;
    public final Button buttonNeutral;
    public final Button buttonPositive;
    /**
     * bind does no lookup for this field, so the layout needs no separate child id for it.
     */
    public final LinearLayout contentPanel;
    public final TextView message;
    public final ScrollView scrollView;

    private WatermarkAlertDialogBinding(LinearLayout rootView, Button buttonNegative, Button buttonNeutral, Button buttonPositive, LinearLayout contentPanel, TextView message, ScrollView scrollView) {
        this.rootView = rootView;
        this.buttonNegative = buttonNegative;
        this.buttonNeutral = buttonNeutral;
        this.buttonPositive = buttonPositive;
        this.contentPanel = contentPanel;
        this.message = message;
        this.scrollView = scrollView;
    }

    public static WatermarkAlertDialogBinding bind(View rootView) {
        // Preset to the negative button id, the first lookup, so a missing negative button is
        // reported without entering any branch.
        int missingId = R.id.button_negative;
        Button buttonNegative = (Button) CoroutineScopeHelper.findChildViewById(R.id.button_negative, rootView);
        if (buttonNegative != null) {
            Button buttonNeutral = (Button) CoroutineScopeHelper.findChildViewById(R.id.button_neutral, rootView);
            if (buttonNeutral != null) {
                Button buttonPositive = (Button) CoroutineScopeHelper.findChildViewById(R.id.button_positive, rootView);
                if (buttonPositive != null) {
                    TextView message = (TextView) CoroutineScopeHelper.findChildViewById(R.id.message, rootView);
                    if (message != null) {
                        ScrollView scrollView = (ScrollView) CoroutineScopeHelper.findChildViewById(R.id.scrollView, rootView);
                        if (scrollView != null) {
                            // The root layout doubles as the content panel
                            return new WatermarkAlertDialogBinding((LinearLayout) rootView, buttonNegative, buttonNeutral, buttonPositive, (LinearLayout) rootView, message, scrollView);
                        }
                        missingId = R.id.scrollView;
                    } else {
                        missingId = R.id.message;
                    }
                } else {
                    missingId = R.id.button_positive;
                }
            } else {
                missingId = R.id.button_neutral;
            }
        }
        // For example, with all three buttons found but no message, missingId is R.id.message and
        // the scroll view is never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }

    public static WatermarkAlertDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WatermarkAlertDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.watermark_alert_dialog, parent, false);
        // The root is added before bind runs, so a bind failure leaves it already attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
