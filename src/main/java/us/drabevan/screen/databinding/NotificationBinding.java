/*
 * Binds the notification tree: six image buttons and one text view, looked up by id under a
 * LinearLayout root. inflate builds the tree and passes it to bind, which resolves the children in
 * field order and calls the private constructor only when all seven are found. The first absent
 * child ends bind with a NullPointerException naming it. Because of that check, every public field
 * of a returned binding is non-null.
 */
package us.drabevan.screen.databinding;

import unnamed.CoroutineScopeHelper;

public final class NotificationBinding {
    /**
     * The value passed to bind, cast to LinearLayout without a type check. A root of another type
     * fails with ClassCastException after all seven lookups succeed.
     */
    private final android.widget.LinearLayout rootView;

    public final android.widget.ImageButton notificationButtonClose;

    public final android.widget.ImageButton notificationButtonPause;

    public final android.widget.ImageButton notificationButtonRecordWithAudio;

    public final android.widget.ImageButton notificationButtonRecordWithoutAudio;

    public final android.widget.ImageButton notificationButtonResume;

    public final android.widget.ImageButton notificationButtonStop;

    public final android.widget.TextView notificationText;

    private NotificationBinding(android.widget.LinearLayout rootView, 
                                android.widget.ImageButton notificationButtonClose,
                                android.widget.ImageButton notificationButtonPause,
                                android.widget.ImageButton notificationButtonRecordWithAudio,
                                android.widget.ImageButton notificationButtonRecordWithoutAudio,
                                android.widget.ImageButton notificationButtonResume,
                                android.widget.ImageButton notificationButtonStop,
                                android.widget.TextView notificationText) {
        this.rootView = rootView;
        this.notificationButtonClose = notificationButtonClose;
        this.notificationButtonPause = notificationButtonPause;
        this.notificationButtonRecordWithAudio = notificationButtonRecordWithAudio;
        this.notificationButtonRecordWithoutAudio = notificationButtonRecordWithoutAudio;
        this.notificationButtonResume = notificationButtonResume;
        this.notificationButtonStop = notificationButtonStop;
        this.notificationText = notificationText;
    }

    /**
     * Returns the same object as getRootView, widened to View.
     */
    public android.view.View getRoot() {
        return getRootView();
    }

    public android.widget.LinearLayout getRootView() {
        return rootView;
    }

    /**
     * Inflates with no parent, so no container layout params are applied and the root is not
     * attached.
     */
    public static NotificationBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static NotificationBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent,
            boolean attachToParent) {
        // attach is false during inflation. A true attachToParent adds the root afterwards and
        // then requires a non-null parent.
        android.view.View root = inflater.inflate(us.drabevan.screen.R.layout.notification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static NotificationBinding bind(android.view.View rootView) {
        // Looks up each required child; on the first missing one, reports its id.
        int id;
        // The labeled block turns each null lookup into a jump to the error path. id is reassigned
        // before every lookup, so it always matches the lookup that failed.
        missingId: {
            id = us.drabevan.screen.R.id.notification_button_close;
            // Lookups stop at the first null. If both close and pause are absent, only close is
            // reported, since it is searched first.
            android.widget.ImageButton notificationButtonClose = (android.widget.ImageButton) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (notificationButtonClose == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.notification_button_pause;
            android.widget.ImageButton notificationButtonPause = (android.widget.ImageButton) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (notificationButtonPause == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.notification_button_record_with_audio;
            android.widget.ImageButton notificationButtonRecordWithAudio = (android.widget.ImageButton) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (notificationButtonRecordWithAudio == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.notification_button_record_without_audio;
            android.widget.ImageButton notificationButtonRecordWithoutAudio = (android.widget.ImageButton) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (notificationButtonRecordWithoutAudio == null) {
                break missingId;
            }

            // resume is checked after both record buttons, so it is reached only when the four
            // earlier lookups succeeded.
            id = us.drabevan.screen.R.id.notification_button_resume;
            android.widget.ImageButton notificationButtonResume = (android.widget.ImageButton) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (notificationButtonResume == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.notification_button_stop;
            android.widget.ImageButton notificationButtonStop = (android.widget.ImageButton) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (notificationButtonStop == null) {
                break missingId;
            }

            // Last of seven lookups; a missing text view is found only after all six buttons were
            // resolved.
            id = us.drabevan.screen.R.id.notification_text;
            android.widget.TextView notificationText = (android.widget.TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (notificationText == null) {
                break missingId;
            }

            // Reached only when every lookup returned non-null.
            return new NotificationBinding((android.widget.LinearLayout) rootView, notificationButtonClose,
                    notificationButtonPause, notificationButtonRecordWithAudio, notificationButtonRecordWithoutAudio,
                    notificationButtonResume, notificationButtonStop, notificationText);
        }
        // For example, a layout without the stop button gives "Missing required view with ID:
        // us.drabevan.screen:id/notification_button_stop".
        String missingId = rootView.getResources().getResourceName(id);
        // Not caught here, so the exception also leaves both inflate overloads, and no binding is
        // returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
