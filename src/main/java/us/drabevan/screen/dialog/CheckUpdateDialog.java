/*
 * Shows a title-less prompt that a newer version of the app is available. onCreateDialog inflates
 * the update layout, fills its texts and wires two buttons: one only dismisses, the other opens
 * the app's store listing and then dismisses. It also keeps the progress and content layouts in
 * fields so that onResume can, one second later, hide the progress layout and reveal the content.
 */
package us.drabevan.screen.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.R;

/**
 * Check version update dialog
 */
public class CheckUpdateDialog extends DialogFragment {
    public View progressLayout;
    public View contentLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // When the fragment has no dialog, turning off showsDialog before the base call keeps the
        // base class from attaching the view to a dialog that does not exist.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressFBWarnings("RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // The base dialog is not used. If building it throws, the error is logged and the
            // custom dialog below is built anyway.
            super.onCreateDialog(savedInstanceState);
        } catch (Throwable throwable) {
            ScreenRecorderHelper.logError("ursdebug", throwable);
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity().getApplicationContext());
        if (layoutInflater == null) {
            return dialog;
        }
        final View view = layoutInflater.inflate(R.layout.update_dialog, null);

        progressLayout = view.findViewById(R.id.layout_progress);
        contentLayout = view.findViewById(R.id.layout_content);

        TextView textView = view.findViewById(R.id.text_update_available);
        if (textView != null) {
            textView.setText(R.string.update_available);
        }

        textView = view.findViewById(R.id.text_update);
        if (textView != null) {
            // The app name is first put through app_name_format, and the result is inserted into
            // the message, which may carry HTML markup rendered by fromHtml below.
            String text = getString(R.string.a_new_version_available,
                    String.format(getString(R.string.app_name_format), getString(R.string.app_name)));
            // The fromHtml overload that takes a mode flag exists only from API 24, so older
            // releases use the one-argument form.
            if (ScreenRecorderHelper.isNougatOrLater()) {
                textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView.setText(Html.fromHtml(text));
            }
        }

        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_white);
            // Wrapping both dimensions keeps the dialog only as large as the inflated layout.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        Button button = view.findViewById(R.id.update_no);
        if (button != null) {
            button.setText(R.string.not_now);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dismiss();
                    } catch (Throwable throwable) {
                        ScreenRecorderHelper.logError("ursdebug", throwable);
                    }
                }
            });
        }

        button = view.findViewById(R.id.update_ok);
        if (button != null) {
            button.setText(R.string.update);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The listing URI names a fixed package id. If no installed app can handle it,
                    // startActivity throws, the error is logged and the dialog is still dismissed.
                    Uri uri = Uri.parse("market://details?id=us.drabevan.screen");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                    } catch (Throwable throwable) {
                        ScreenRecorderHelper.logError("ursdebug", throwable);
                    }
                    try {
                        dismiss();
                    } catch (Throwable throwable) {
                        ScreenRecorderHelper.logError("ursdebug", throwable);
                    }
                }
            });
        }

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the main looper because it changes view visibility. Each resume posts a new
        // one-second swap, and the null checks cover a layout lacking either id or an early return
        // from onCreateDialog.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }
}
