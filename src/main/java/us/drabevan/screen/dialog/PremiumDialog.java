/*
 * Shows a full-screen, title-less premium dialog built from the premium_dialog layout; its only
 * wired control, button_ok, dismisses it.
 */
package us.drabevan.screen.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.R;

/**
 * Premium dialog
 */
public class PremiumDialog extends DialogFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Same guard as the other dialogs: without a dialog, the fragment stops acting as one
        // before the base setup runs.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressFBWarnings("RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Unlike the other dialogs, a throw from the base call is not caught here and propagates.
        super.onCreateDialog(savedInstanceState);
        // requireActivity() throws IllegalStateException if the fragment is not attached, instead
        // of returning null.
        final Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final LayoutInflater layoutInflater = LayoutInflater.from(requireActivity().getApplicationContext());
        if (layoutInflater == null) {
            return dialog;
        }
        final View view = layoutInflater.inflate(R.layout.premium_dialog, null);

        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_white);
            // MATCH_PARENT on both axes stretches the window over the screen, with the translucent
            // background behind the layout.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        final Button button = view.findViewById(R.id.button_ok);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // A throw from dismiss is logged so that it does not escape the click
                        // handler.
                        dismiss();
                    } catch (Throwable throwable) {
                        ScreenRecorderHelper.logError("ursdebug", throwable);
                    }
                }
            });
        }

        return dialog;
    }
}
