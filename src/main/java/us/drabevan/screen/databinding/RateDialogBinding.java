/*
 * Binds the rate dialog layout, whose root is a RelativeLayout, to a holder with the no and OK
 * buttons and the two text views. bind checks rate_no, rate_ok, text_love_app and text_rate_us in
 * that order and throws a NullPointerException naming the first that is missing. Only when all
 * four are found does it build the holder. The inflate overloads inflate the layout, optionally
 * attach it to a parent, and hand the root to bind.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class RateDialogBinding {

    private final RelativeLayout rootView;
    public final Button rateNo;
    public final Button rateOk;
    public final TextView textLoveApp;
    public final TextView textRateUs;

    private RateDialogBinding(RelativeLayout rootView, Button rateNo, Button rateOk, TextView textLoveApp, TextView textRateUs) {
        this.rootView = rootView;
        this.rateNo = rateNo;
        this.rateOk = rateOk;
        this.textLoveApp = textLoveApp;
        this.textRateUs = textRateUs;
    }

    public static RateDialogBinding bind(View rootView) {
        int missingId = R.id.rate_no;
        Button rateNo = (Button) CoroutineScopeHelper.findChildViewById(R.id.rate_no, rootView);
        if (rateNo != null) {
            Button rateOk = (Button) CoroutineScopeHelper.findChildViewById(R.id.rate_ok, rootView);
            if (rateOk != null) {
                TextView textLoveApp = (TextView) CoroutineScopeHelper.findChildViewById(R.id.text_love_app, rootView);
                if (textLoveApp != null) {
                    TextView textRateUs = (TextView) CoroutineScopeHelper.findChildViewById(R.id.text_rate_us, rootView);
                    if (textRateUs != null) {
                        // The root must be a RelativeLayout, matching getRoot's return type; any
                        // other root makes this cast throw a ClassCastException.
                        return new RateDialogBinding((RelativeLayout) rootView, rateNo, rateOk, textLoveApp, textRateUs);
                    }
                    missingId = R.id.text_rate_us;
                } else {
                    missingId = R.id.text_love_app;
                }
            } else {
                missingId = R.id.rate_ok;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }

    /**
     * Passes a null parent and false, so the result is a detached root with no parent-derived
     * layout params.
     */
    public static RateDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RateDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.rate_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
