/*
 * Asks the user to rate the app. onCreateDialog inflates the rate layout, puts the app name into
 * both texts, and wires two buttons: one dismisses, the other opens this package's store listing
 * and then dismisses. The listing opens in the store app when an activity from that app can handle
 * it, and through a web URL otherwise.
 */
package us.drabevan.screen.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.R;

/**
 * Rate Us dialog
 */
public class RateDialog extends DialogFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressFBWarnings("RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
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
        final View view = layoutInflater.inflate(R.layout.rate_dialog, null);

        TextView textView = view.findViewById(R.id.text_love_app);
        if (textView != null) {
            // rate_us_love_app takes the plain app name, while the second text uses the name
            // formatted through app_name_format.
            textView.setText(getString(R.string.rate_us_love_app, getString(R.string.app_name)));
        }

        textView = view.findViewById(R.id.text_rate_us);
        if (textView != null) {
            String text = getString(R.string.rate_us_five_stars,
                    String.format(getString(R.string.app_name_format), getString(R.string.app_name)));
            // fromHtml with a mode flag needs API 24, so the one-argument form covers older
            // releases.
            if (ScreenRecorderHelper.isNougatOrLater()) {
                textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView.setText(Html.fromHtml(text));
            }
        }

        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_white);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        Button button = view.findViewById(R.id.rate_no);
        if (button != null) {
            button.setText(R.string.no_thanks);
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

        button = view.findViewById(R.id.rate_ok);
        if (button != null) {
            button.setText(R.string.rate_us_5_stars);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // If the fragment is already detached, there is no context to build the intent
                    // from, so the tap does nothing and the dialog stays open.
                    if (getContext() == null) {
                        return;
                    }
                    // The running package name is used for both the store URI and the web
                    // fallback, so both point at the same listing.
                    final String packageName = getContext().getPackageName();
                    final Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName));

                    final PackageManager packageManager = getContext().getPackageManager();
                    // Lists every activity that can handle the listing URI, so the loop can pick
                    // the store app among them.
                    final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                    boolean proceed = false;
                    for (ResolveInfo resolveInfo : list) {
                        // Only an activity belonging to the store package is targeted; other
                        // handlers of the URI are skipped.
                        if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                            final ActivityInfo activityInfo = resolveInfo.activityInfo;
                            final ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                            // NEW_TASK starts the store in its own task, RESET_TASK_IF_NEEDED lets
                            // an existing store task be reset to this entry, and CLEAR_TOP removes
                            // activities above the target if it is already running.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 1st flag
                            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);    // 2nd flag
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    // 3rd flag
                            // Open the Play Store app directly
                            intent.setComponent(componentName);
                            startActivity(intent);
                            // proceed records that the store app was launched. The web fallback
                            // runs only when no matching handler was found, including when the
                            // query returns an empty list.
                            proceed = true;
                            break;
                        }
                    }
                    if (!proceed) {
                        // Open Google Play web page
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                    // Dismissal follows either launch path.
                    dismiss();
                }
            });
        }

        return dialog;
    }
}
