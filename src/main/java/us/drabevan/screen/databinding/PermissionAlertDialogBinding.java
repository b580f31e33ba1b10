/*
 * Binds the permission_alert_dialog tree, giving typed access to four buttons, a message text, a
 * scroll view and the root panel. inflate creates the views, and bind resolves each child by id
 * before calling the private constructor. The first missing child makes bind throw, so a returned
 * binding has no null fields. The root is passed twice, so rootView and contentPanel refer to the
 * same LinearLayout.
 */
package us.drabevan.screen.databinding;

import unnamed.CoroutineScopeHelper;

public final class PermissionAlertDialogBinding {
    /**
     * Same object as contentPanel. bind casts the root to LinearLayout without checking.
     */
    private final android.widget.LinearLayout rootView;

    public final android.widget.Button buttonNegative;

    public final android.widget.Button buttonNeutral;

    public final android.widget.Button buttonPermissionTutorial;

    public final android.widget.Button buttonPositive;

    /**
     * Not looked up by id: bind sets it to the root view itself.
     */
    public final android.widget.LinearLayout contentPanel;

    public final android.widget.TextView message;

    public final android.widget.ScrollView scrollView;

    private PermissionAlertDialogBinding(android.widget.LinearLayout rootView, 
                                         android.widget.Button buttonNegative,
                                         android.widget.Button buttonNeutral,
                                         android.widget.Button buttonPermissionTutorial,
                                         android.widget.Button buttonPositive,
                                         android.widget.LinearLayout contentPanel,
                                         android.widget.TextView message,
                                         android.widget.ScrollView scrollView) {
        this.rootView = rootView;
        this.buttonNegative = buttonNegative;
        this.buttonNeutral = buttonNeutral;
        this.buttonPermissionTutorial = buttonPermissionTutorial;
        this.buttonPositive = buttonPositive;
        this.contentPanel = contentPanel;
        this.message = message;
        this.scrollView = scrollView;
    }

    public android.view.View getRoot() {
        return getRootView();
    }

    public android.widget.LinearLayout getRootView() {
        return rootView;
    }

    public static PermissionAlertDialogBinding inflate(android.view.LayoutInflater inflater) {
        // With a null parent, the root gets no container layout params and stays detached.
        return inflate(inflater, null, false);
    }

    public static PermissionAlertDialogBinding inflate(android.view.LayoutInflater inflater,
            android.view.ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params here. When attachToParent is true it must be
        // non-null, because addView is called on it.
        android.view.View root = inflater.inflate(us.drabevan.screen.R.layout.permission_alert_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PermissionAlertDialogBinding bind(android.view.View rootView) {
        // Looks up each required child; on the first missing one, reports its id.
        int id;
        // Each lookup sets id first, so a break leaves id naming the view that was absent. The
        // labeled block skips the constructor call on any break.
        missingId: {
            id = us.drabevan.screen.R.id.button_negative;
            android.widget.Button buttonNegative = (android.widget.Button) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (buttonNegative == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.button_neutral;
            android.widget.Button buttonNeutral = (android.widget.Button) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (buttonNeutral == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.button_permission_tutorial;
            android.widget.Button buttonPermissionTutorial = (android.widget.Button) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (buttonPermissionTutorial == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.button_positive;
            android.widget.Button buttonPositive = (android.widget.Button) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (buttonPositive == null) {
                break missingId;
            }

            // This step cannot fail the missing-view check and leaves id as button_positive. A
            // root of another type throws ClassCastException here instead of the missing-view
            // exception.
            android.widget.LinearLayout contentPanel = (android.widget.LinearLayout) rootView;

            id = us.drabevan.screen.R.id.message;
            android.widget.TextView message = (android.widget.TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (message == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.scrollView;
            android.widget.ScrollView scrollView = (android.widget.ScrollView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (scrollView == null) {
                break missingId;
            }

            // contentPanel fills both the root slot and the contentPanel field.
            return new PermissionAlertDialogBinding(contentPanel, buttonNegative,
                    buttonNeutral, buttonPermissionTutorial, buttonPositive, contentPanel, message, scrollView);
        }
        // For example, a dialog without the tutorial button gives "Missing required view with ID:
        // us.drabevan.screen:id/button_permission_tutorial".
        String missingId = rootView.getResources().getResourceName(id);
        // Not caught here; the exception propagates through both inflate overloads.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
