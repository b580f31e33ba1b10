/*
 * Binds the update dialog layout, a ConstraintLayout root, to a holder with two LinearLayout
 * sections, two text views and the no and OK buttons. bind resolves the six children in a fixed
 * order, layout_content first and update_ok last, with each lookup nested in the success of the
 * one before. It throws a NullPointerException naming the first absent id. The inflate overloads
 * produce the root view and pass it through bind, so every holder comes from that one check.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class UpdateDialogBinding {

    private final ConstraintLayout rootView;
    /**
     * Required by bind like every other field; a layout lacking this section fails with its id in
     * the message.
     */
    public final LinearLayout layoutContent;
    public final LinearLayout layoutProgress;
    public final TextView textUpdate;
    public final TextView textUpdateAvailable;
    public final Button updateNo;
    public final Button updateOk;

    private UpdateDialogBinding(ConstraintLayout rootView, LinearLayout layoutContent, LinearLayout layoutProgress, TextView textUpdate, TextView textUpdateAvailable, Button updateNo, Button updateOk) {
        this.rootView = rootView;
        this.layoutContent = layoutContent;
        this.layoutProgress = layoutProgress;
        this.textUpdate = textUpdate;
        this.textUpdateAvailable = textUpdateAvailable;
        this.updateNo = updateNo;
        this.updateOk = updateOk;
    }

    public static UpdateDialogBinding bind(View rootView) {
        // Preset to the first id. Each of the five else branches replaces it, and the success path
        // returns before it is read.
        int missingId = R.id.layout_content;
        LinearLayout layoutContent = (LinearLayout) CoroutineScopeHelper.findChildViewById(R.id.layout_content, rootView);
        if (layoutContent != null) {
            LinearLayout layoutProgress = (LinearLayout) CoroutineScopeHelper.findChildViewById(R.id.layout_progress, rootView);
            if (layoutProgress != null) {
                TextView textUpdate = (TextView) CoroutineScopeHelper.findChildViewById(R.id.text_update, rootView);
                if (textUpdate != null) {
                    TextView textUpdateAvailable = (TextView) CoroutineScopeHelper.findChildViewById(R.id.text_update_available, rootView);
                    if (textUpdateAvailable != null) {
                        Button updateNo = (Button) CoroutineScopeHelper.findChildViewById(R.id.update_no, rootView);
                        if (updateNo != null) {
                            Button updateOk = (Button) CoroutineScopeHelper.findChildViewById(R.id.update_ok, rootView);
                            if (updateOk != null) {
                                // The cast requires the root to be a ConstraintLayout, the type
                                // getRoot returns.
                                return new UpdateDialogBinding((ConstraintLayout) rootView, layoutContent, layoutProgress, textUpdate, textUpdateAvailable, updateNo, updateOk);
                            }
                            missingId = R.id.update_ok;
                        } else {
                            missingId = R.id.update_no;
                        }
                    } else {
                        missingId = R.id.text_update_available;
                    }
                } else {
                    missingId = R.id.text_update;
                }
            } else {
                missingId = R.id.layout_progress;
            }
        }
        // For example, if the four views before the buttons are present but update_no is missing,
        // missingId is R.id.update_no and update_ok is never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }

    public static UpdateDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static UpdateDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.update_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
