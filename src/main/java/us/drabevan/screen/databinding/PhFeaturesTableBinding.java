/*
 * Binds the ph_features_table tree, whose root is a ScrollView holding basic and premium labels
 * and five feature rows, each with a check image and a text. inflate builds the tree and hands it
 * to bind. bind looks up the twelve children by id and calls the private constructor only when all
 * are present. The first absent child makes bind throw, so every field of a returned binding is
 * non-null. The root is passed twice, so rootView and scroll are the same ScrollView.
 */
package us.drabevan.screen.databinding;

import unnamed.CoroutineScopeHelper;

public final class PhFeaturesTableBinding {
    /**
     * Same object as scroll. bind casts the root to ScrollView without checking.
     */
    private final android.widget.ScrollView rootView;

    public final android.widget.TextView basicText;

    /**
     * Feature rows are numbered 1 to 5. Each row has a check image and a text field, and bind
     * fetches them as separate ids.
     */
    public final android.widget.ImageView feature1Check;

    public final android.widget.TextView feature1Text;

    public final android.widget.ImageView feature2Check;

    public final android.widget.TextView feature2Text;

    public final android.widget.ImageView feature3Check;

    public final android.widget.TextView feature3Text;

    public final android.widget.ImageView feature4Check;

    public final android.widget.TextView feature4Text;

    public final android.widget.ImageView feature5Check;

    public final android.widget.TextView feature5Text;

    public final android.widget.TextView premiumText;

    /**
     * Not looked up by id: bind sets it to the root view itself.
     */
    public final android.widget.ScrollView scroll;

    private PhFeaturesTableBinding(android.widget.ScrollView rootView, 
                                   android.widget.TextView basicText,
                                   android.widget.ImageView feature1Check, android.widget.TextView feature1Text,
                                   android.widget.ImageView feature2Check, android.widget.TextView feature2Text,
                                   android.widget.ImageView feature3Check, android.widget.TextView feature3Text,
                                   android.widget.ImageView feature4Check, android.widget.TextView feature4Text,
                                   android.widget.ImageView feature5Check, android.widget.TextView feature5Text,
                                   android.widget.TextView premiumText, android.widget.ScrollView scroll) {
        this.rootView = rootView;
        this.basicText = basicText;
        this.feature1Check = feature1Check;
        this.feature1Text = feature1Text;
        this.feature2Check = feature2Check;
        this.feature2Text = feature2Text;
        this.feature3Check = feature3Check;
        this.feature3Text = feature3Text;
        this.feature4Check = feature4Check;
        this.feature4Text = feature4Text;
        this.feature5Check = feature5Check;
        this.feature5Text = feature5Text;
        this.premiumText = premiumText;
        this.scroll = scroll;
    }

    public android.view.View getRoot() {
        return getRootView();
    }

    public android.widget.ScrollView getRootView() {
        return rootView;
    }

    /**
     * With no parent, no container layout params are applied and the root is not attached.
     */
    public static PhFeaturesTableBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PhFeaturesTableBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent,
            boolean attachToParent) {
        // Inflation never attaches. When attachToParent is true the root is added afterwards,
        // which requires a non-null parent.
        android.view.View root = inflater.inflate(us.drabevan.screen.R.layout.ph_features_table, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PhFeaturesTableBinding bind(android.view.View rootView) {
        // Looks up each required child; on the first missing one, reports its id.
        int id;
        // The labeled block skips the constructor on the first null lookup. id is updated before
        // each lookup, so it identifies the view that was missing.
        missingId: {
            id = us.drabevan.screen.R.id.basic_text;
            android.widget.TextView basicText = (android.widget.TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (basicText == null) {
                break missingId;
            }

            // Within each row the check image is looked up before its text. For example, if only
            // feature_2_text is absent, the four lookups before it succeed, the fifth fails, and
            // the remaining seven never run.
            id = us.drabevan.screen.R.id.feature_1_check;
            android.widget.ImageView feature1Check = (android.widget.ImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (feature1Check == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.feature_1_text;
            android.widget.TextView feature1Text = (android.widget.TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (feature1Text == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.feature_2_check;
            android.widget.ImageView feature2Check = (android.widget.ImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (feature2Check == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.feature_2_text;
            android.widget.TextView feature2Text = (android.widget.TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (feature2Text == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.feature_3_check;
            android.widget.ImageView feature3Check = (android.widget.ImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (feature3Check == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.feature_3_text;
            android.widget.TextView feature3Text = (android.widget.TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (feature3Text == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.feature_4_check;
            android.widget.ImageView feature4Check = (android.widget.ImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (feature4Check == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.feature_4_text;
            android.widget.TextView feature4Text = (android.widget.TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (feature4Text == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.feature_5_check;
            android.widget.ImageView feature5Check = (android.widget.ImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (feature5Check == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.feature_5_text;
            android.widget.TextView feature5Text = (android.widget.TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (feature5Text == null) {
                break missingId;
            }

            // Last id lookup, so a missing premium text is reported only when all eleven earlier
            // lookups succeeded.
            id = us.drabevan.screen.R.id.premium_text;
            android.widget.TextView premiumText = (android.widget.TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (premiumText == null) {
                break missingId;
            }

            // This step cannot fail the missing-view check and leaves id as premium_text. A root
            // of another type throws ClassCastException here instead.
            android.widget.ScrollView scroll = (android.widget.ScrollView) rootView;

            // scroll fills both the root slot and the public scroll field.
            return new PhFeaturesTableBinding(scroll, basicText, feature1Check,
                    feature1Text, feature2Check, feature2Text, feature3Check, feature3Text, feature4Check, feature4Text,
                    feature5Check, feature5Text, premiumText, scroll);
        }
        // For example, a table without the third check image gives "Missing required view with ID:
        // us.drabevan.screen:id/feature_3_check".
        String missingId = rootView.getResources().getResourceName(id);
        // Not caught here; the exception leaves bind and both inflate overloads, and no binding is
        // returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
