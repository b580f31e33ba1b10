/*
 * Shows Material alert dialogs for one activity and skips them when that activity is finishing or
 * destroyed. Every public overload builds a MaterialAlertDialogBuilder and funnels it into
 * showSimpleAlertDialog(MaterialAlertDialogBuilder), which performs the lifecycle check, creation
 * and show, so that overload is the single place those rules apply. Non-null parameters are
 * checked with Kotlin's Intrinsics, which throw on null before anything is built. The convenience
 * overloads all set setCancelable(false), so back presses and outside taps can't close their
 * dialogs, and they run the supplied Runnable from a button's click listener.
 */
package us.drabevan.screen.dialog;

import android.app.Activity;
import android.app.Dialog;

import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.Intrinsics;

import us.drabevan.screen.R;

public final class MaterialDialogDelegate {
    private final Activity activity;

    public MaterialDialogDelegate(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    private final boolean isActivityDestroyed() {
        return this.activity.isFinishing() || this.activity.isDestroyed();
    }

    public final void showSimpleAlertDialog(MaterialAlertDialogBuilder materialAlertDialogBuilder) {
        Intrinsics.checkNotNullParameter(materialAlertDialogBuilder, "materialAlertDialogBuilder");
        // For a finishing or destroyed activity nothing is created or shown, so no button callback
        // can ever run for that request.
        if (!isActivityDestroyed()) {
            Dialog dialog = materialAlertDialogBuilder.create();
            Intrinsics.checkNotNullExpressionValue(dialog, "materialAlertDialogBuilder.create()");
            dialog.setFeatureDrawable(1, ContextCompat.getDrawable(this.activity, R.color.translucent_background));
            dialog.show();
        }
    }

    public final void showSimpleAlertDialog(CharSequence message) {
        // Message only, no buttons and not cancelable, so the dialog itself offers the user no way
        // to close it.
        MaterialAlertDialogBuilder cancelable = new MaterialAlertDialogBuilder(this.activity).setMessage(message).setCancelable(false);
        Intrinsics.checkNotNullExpressionValue(cancelable, "MaterialAlertDialogBuild\u2026    .setCancelable(false)");
        showSimpleAlertDialog(cancelable);
    }

    public final void showSimpleAlertDialog(CharSequence message, CharSequence title, int positiveText, Runnable functionPositive, int negativeText, Runnable functionNegative) {
        Intrinsics.checkNotNullParameter(functionPositive, "functionPositive");
        Intrinsics.checkNotNullParameter(functionNegative, "functionNegative");
        MaterialAlertDialogBuilder negativeButton = new MaterialAlertDialogBuilder(this.activity).setMessage(message).setTitle(title).setCancelable(false).setPositiveButton(positiveText, (dialogInterface, which) -> functionPositive.run()).setNegativeButton(negativeText, (dialogInterface, which) -> functionNegative.run());
        Intrinsics.checkNotNullExpressionValue(negativeButton, "MaterialAlertDialogBuild\u2026 functionNegative.run() }");
        showSimpleAlertDialog(negativeButton);
    }

    /**
     * The empty OK listener still closes the dialog, because AlertDialog buttons dismiss the
     * dialog after their listener runs.
     */
    public final void showSimpleAlertDialogOk(CharSequence message) {
        MaterialAlertDialogBuilder positiveButton = new MaterialAlertDialogBuilder(this.activity).setMessage(message).setCancelable(false).setPositiveButton(android.R.string.ok, (dialogInterface, which) -> { });
        Intrinsics.checkNotNullExpressionValue(positiveButton, "MaterialAlertDialogBuild\u2026R.string.ok) { _ , _ -> }");
        showSimpleAlertDialog(positiveButton);
    }

    public final void showSimpleAlertDialogOk(CharSequence message, Runnable functionYes) {
        Intrinsics.checkNotNullParameter(functionYes, "functionYes");
        MaterialAlertDialogBuilder positiveButton = new MaterialAlertDialogBuilder(this.activity).setMessage(message).setCancelable(false).setPositiveButton(android.R.string.ok, (dialogInterface, which) -> functionYes.run());
        Intrinsics.checkNotNullExpressionValue(positiveButton, "MaterialAlertDialogBuild\u2026 _ -> functionYes.run() }");
        showSimpleAlertDialog(positiveButton);
    }

    public final void showSimpleAlertDialogYes(int messageId, Runnable functionYes) {
        Intrinsics.checkNotNullParameter(functionYes, "functionYes");
        showSimpleAlertDialogYes(this.activity.getString(messageId), functionYes);
    }

    /**
     * Reuses the two-button overload with a null title, OK running functionYes and Cancel running
     * an empty Runnable, so Cancel just closes the dialog.
     */
    public final void showSimpleAlertDialogYes(CharSequence message, Runnable functionYes) {
        Intrinsics.checkNotNullParameter(functionYes, "functionYes");
        showSimpleAlertDialog(message, null, android.R.string.ok, functionYes, android.R.string.cancel, () -> { });
    }
}
