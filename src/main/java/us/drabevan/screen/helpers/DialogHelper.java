/*
 * Builds and shows a non-cancelable rationale dialog for one of several feature switches, then
 * reports the user's choice back through a PostExecuteListener. The keyId picks the title,
 * message, icon, button labels and a string array that becomes a video search URL for the tutorial
 * button. The positive button opens a system screen: the overlay-permission page for this package,
 * or developer settings for the two show-touches keys. Negative reports ACTION_TURN_OFF and
 * neutral reports ACTION_CANCEL. Before any external screen is launched from MainActivity or
 * ScreenRecorderPreferenceActivity, PhUtils.ignoreNextAppStart is called first.
 */
package us.drabevan.screen.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.preference.TwoStatePreference;

import java.util.ArrayList;
import java.util.List;

import us.drabevan.screen.BaseActivity;
import us.drabevan.screen.ICanHandleDialogActivity;
import us.drabevan.screen.MainActivity;
import us.drabevan.screen.PostExecuteListener;
import us.drabevan.screen.R;
import us.drabevan.screen.ScreenRecorderPreferenceActivity;
import us.drabevan.screen.Flags;
import us.drabevan.screen.Singleton;
import us.drabevan.screen.utils.PhUtils;

public class DialogHelper {

    /**
     * A keyId that is not a resource id, used to select the "show touches is on, turn it off"
     * variant. It is tested in the same if-chain as the R.string ids, so it must not collide with
     * any of them.
     */
    public static final int KEY_SHOW_TOUCHES_DISABLE = 12345;

    /**
     * Shared by the overlay-permission launch and the developer-settings launch, so results from
     * both screens come back under this one code.
     */
    public static final int REQUEST_CODE_DEVELOPER_OPTION = 10103;
    /**
     * Result codes given to PostExecuteListener.onPostExecute: the neutral button sends
     * ACTION_CANCEL and the negative button sends ACTION_TURN_OFF.
     */
    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_TURN_OFF = 0;
    private static final int REQUEST_CODE_IGNORE = 11111;

    /**
     * Opens the link with ACTION_VIEW only when some activity can handle it; otherwise it silently
     * does nothing. A failure while launching is logged, not rethrown.
     */
    public static void openSettingsLink(String link, Activity activity, View view) {

            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            if (Helper.canResolveActivity(activity, intent)) {
                try {

                    if ((activity instanceof MainActivity) || (activity instanceof ScreenRecorderPreferenceActivity)) {
                        // Called before the launch, and only from these two activity types.
                        PhUtils.ignoreNextAppStart();
                    }

                    activity.startActivityForResult(intent, REQUEST_CODE_IGNORE);

                } catch (Throwable e) {
                    Helper.logEx(activity, e);
                }
            }
    }

    /**
     * Turns the words of a string array into one '+'-joined query. Each word has its spaces
     * replaced by '+', and a word equal to the manufacturer or model placeholder string is swapped
     * for Build.MANUFACTURER or Build.MODEL. For example, the words "enable stay awake" and the
     * manufacturer placeholder on a device whose manufacturer is "Acme" give
     * "enable+stay+awake+Acme".
     */
    private static String formatTutorialUrl(Activity activity, int tutorialSearchPattern) {
        final String[] tutorialSearchPatternArray = activity.getResources().getStringArray(tutorialSearchPattern);
        List<String> tutorialSearchPatternNew = new ArrayList<>();

        for (String strPatt : tutorialSearchPatternArray) {
            String strPattern = strPatt.replace(" ", "+");
            // Spaces were replaced just above, so a placeholder is matched against the word in its
            // '+' form.
            if (TextUtils.equals(strPattern, activity.getString(R.string.pattern_manufacturer))) {
                strPattern = Build.MANUFACTURER;
            }

            if (TextUtils.equals(strPattern, activity.getString(R.string.pattern_model))) {
                strPattern = Build.MODEL;
            }

            tutorialSearchPatternNew.add(strPattern);
        }
        // The list is joined with '+', so the boundaries between words and the spaces inside words
        // end up looking the same in the query.
        return "https://www.youtube.com/results?search_query=" + TextUtils.join("+", tutorialSearchPatternNew);
    }

    /**
     * The dialog for a switch: cancelling it or choosing to turn the feature off unchecks the
     * switch; any other result leaves it on.
     */
    public static void showSettingsDialog(final Activity activity, int keyId, final TwoStatePreference preference) {
        showSettingsDialog(activity, keyId, new PostExecuteListener() {
            @Override
            public void onPostExecute(int result) {
                // The positive button never calls the listener, so the switch stays checked after
                // it. A null preference makes the listener do nothing.
                if ((result == ACTION_CANCEL || result == ACTION_TURN_OFF) && preference != null) {
                    preference.setChecked(false);
                }
            }
        });
    }

    /**
     * Shows the dialog described by keyId. The listener is called at most once: from the neutral
     * or negative button, and never from the positive button.
     */
    public static void showSettingsDialog(final Activity activity, int keyId, final PostExecuteListener listener) {
        @StringRes int tutorialButton = 0;
        @StringRes int positiveButton = 0;
        @StringRes int negativeButton = 0;
        @StringRes int neutralButton = 0;

        @StringRes int titleId = 0;
        @StringRes int messageId = 0;
        @DrawableRes int iconId = 0;

        @ArrayRes int tutorialSearchPattern = 0;


        // With CHANGING_LANGUAGE set, nothing is shown and the listener is never called.
        if (Singleton.getInstance().hasFlag(Flags.CHANGING_LANGUAGE)) {
            return;
        }

        // Each branch sets every resource id. An unmatched keyId leaves them all at 0, and the
        // later checks then skip the icon, the tutorial label and each button whose id is 0.
        if (keyId == R.string.settings_key_show_floating_button) {
            tutorialButton = R.string.stay_awake_tutorial_button;
            positiveButton = R.string.stay_awake_positive_button;
            negativeButton = R.string.stay_awake_negative_button;
            neutralButton = R.string.stay_awake_neutral_button;
            titleId = R.string.floating_control_widget_title_permission;
            messageId = R.string.floating_control_widget_desc_permission;
            iconId = R.drawable.prefs_stay_awake;
            tutorialSearchPattern = R.array.tutorialSearchPatternStayAwake;

        } else if (keyId == R.string.settings_key_stay_awake) {
                tutorialButton = R.string.stay_awake_tutorial_button;
                positiveButton = R.string.stay_awake_positive_button;
                negativeButton = R.string.stay_awake_negative_button;
                neutralButton = R.string.stay_awake_neutral_button;
                titleId = R.string.stay_awake;
                messageId = R.string.stay_awake_dlg_enabled1;
                iconId = R.drawable.prefs_stay_awake;
                tutorialSearchPattern = R.array.tutorialSearchPatternStayAwake;

        } else if (keyId == R.string.settings_key_show_watermark) {
                tutorialButton = R.string.watermark_tutorial_button;
                positiveButton = R.string.watermark_positive_button;
                negativeButton = R.string.watermark_negative_button;
                neutralButton = R.string.btn_cancel;
                titleId = R.string.watermark_mode_name;
                messageId = R.string.watermark_dlg_enabled1;
                iconId = R.drawable.prefs_show_watermark;
                tutorialSearchPattern = R.array.tutorialSearchPatternStayAwake;

        } else if (keyId == R.string.settings_key_show_touches) {
                tutorialButton = R.string.show_touches_tutorial_button;
                positiveButton = R.string.show_touches_positive_button;
                negativeButton = R.string.show_touches_negative_button;
                neutralButton = R.string.show_touches_neutral_button;
                titleId = R.string.show_touches;
                messageId = R.string.show_touches_dlg_enabled1;
                iconId = R.drawable.pref_show_touches;
                tutorialSearchPattern = R.array.tutorialSearchPatternShowTouches;
                // Read with a default of 0, so a missing setting counts as developer options being
                // off. In that case the message and tutorial switch to explaining developer
                // options, and a MainActivity is flagged before the user presses anything.
                final int developerEnabled = Settings.Secure.getInt(activity.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
                if (developerEnabled == 0) {
                    messageId = R.string.show_touches_developer_off;
                    tutorialSearchPattern = R.array.tutorialSearchPatternDeveloperOptions;

                    if (Helper.instanceOf(activity, MainActivity.class)) {
                        ((MainActivity) activity).mTryingToRequestCodeDeveloperOption = true;
                    }

                }

        } else if (keyId == KEY_SHOW_TOUCHES_DISABLE) {
            tutorialButton = R.string.show_touches_tutorial_button;
            positiveButton = R.string.show_touches_positive_button;
            negativeButton = R.string.show_touches_button_never_mind;
            neutralButton = R.string.show_touches_neutral_button;
            titleId = R.string.show_touches;
            iconId = R.drawable.pref_show_touches;
            messageId = R.string.show_touches_dlg_disabled;
            tutorialSearchPattern = R.array.tutorialSearchPatternShowTouches;
            final int developerEnabled = Settings.Secure.getInt(activity.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
            if (developerEnabled == 0) {
                messageId = R.string.show_touches_developer_off;
                tutorialSearchPattern = R.array.tutorialSearchPatternDeveloperOptions;

                if (Helper.instanceOf(activity, MainActivity.class)) {
                    ((MainActivity) activity).mTryingToRequestCodeDeveloperOption = true;
                }

            }
        }

        final AlertDialog builder = new AlertDialog.Builder(activity).create();
        // Back presses and outside taps cannot dismiss the dialog; only the buttons close it, each
        // by calling cancel().
        builder.setCancelable(false);
        builder.setTitle(titleId);
        // An id of 0 means no icon.
        if (iconId > 0) {
            builder.setIcon(iconId);
        }

        final View dlgView = activity.getLayoutInflater().inflate(R.layout.permission_alert_dialog, null, false);

        final TextView tvMessage = dlgView.findViewById(R.id.message);
        tvMessage.setText(messageId);

        final Button btnPermissionTutorial = dlgView.findViewById(R.id.button_permission_tutorial);

        // Built once, when the dialog is created. A tutorialSearchPattern of 0 is still passed
        // through here.
        final String link = formatTutorialUrl(activity, tutorialSearchPattern);

        // When no id is given, the button keeps the label from the layout.
        if (tutorialButton > 0) {
            btnPermissionTutorial.setText(tutorialButton);
        }


        btnPermissionTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingsLink(link, activity, btnPermissionTutorial);
            }
        });


        builder.setView(dlgView);
        // The default positive action. The one-argument constructor targets
        // ACTION_MANAGE_OVERLAY_PERMISSION with a "package:" URI for this app. The empty
        // constructor leaves both fields null and exists for the anonymous subclass below, which
        // overrides run() and uses the captured outer activity instead.
        class PositiveTask implements Runnable {
            private Activity activity;
            private String action;

            PositiveTask() {
            }

            PositiveTask(Activity activity) {
                this(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            }

            private PositiveTask(Activity activity, String action) {
                this.activity = activity;
                this.action = action;
            }

            @Override
            public void run() {

                final Intent intent = new Intent(action, Uri.parse("package:" + activity.getPackageName()));

                // If nothing resolves the intent, the click does nothing and shows no message.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    try {

                        if ((activity instanceof MainActivity) || (activity instanceof ScreenRecorderPreferenceActivity)) {
                            PhUtils.ignoreNextAppStart();
                        }

                        activity.startActivityForResult(intent, REQUEST_CODE_DEVELOPER_OPTION);
                    } catch (Exception e) {
                        Helper.logEx(activity, e);
                    }
                }
            }
        }

        PositiveTask positiveTask = new PositiveTask(activity);

        // Both show-touches keys replace the action with one that opens developer settings.
        if ((keyId == R.string.settings_key_show_touches) ||
                (keyId == KEY_SHOW_TOUCHES_DISABLE)) {

            positiveTask = new PositiveTask() {
                @Override
                public void run() {
                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                    if (Helper.canResolveActivity(activity, intent)) {

                        // Here the flag is set on any BaseActivity, right before the launch.
                        if (Helper.instanceOf(activity, BaseActivity.class)) {
                            ((BaseActivity) activity).mTryingToRequestCodeDeveloperOption = true;
                        }

                        try {

                            if ((activity instanceof MainActivity) || (activity instanceof ScreenRecorderPreferenceActivity)) {
                                PhUtils.ignoreNextAppStart();
                            }


                            activity.startActivityForResult(intent, REQUEST_CODE_DEVELOPER_OPTION);

                            // Reached only after a successful launch, so the "not supported" alert
                            // below is skipped.
                            return;
                        } catch (Throwable e) {
                            Helper.logEx(activity, e);
                        }
                    }


                    // Reached when no activity resolves the intent or the launch threw. The alert
                    // appears only if the activity implements ICanHandleDialogActivity.
                    final ICanHandleDialogActivity alertActivity;
                    if (activity instanceof ICanHandleDialogActivity) {
                        alertActivity = (ICanHandleDialogActivity) activity;
                    } else {
                        alertActivity = null;
                    }

                    if (alertActivity != null) {
                        alertActivity.showSimpleAlertDialogOk(activity.getString(R.string.feature_is_not_supported));
                    }
                }
            };

        }

        // A final copy so the anonymous click listener can capture it.
        final PositiveTask taskPositive = positiveTask;

        final Button btnRationalePositive = dlgView.findViewById(R.id.button_positive);
        final Button btnRationaleNegative = dlgView.findViewById(R.id.button_negative);
        final Button btnRationaleNeutral = dlgView.findViewById(R.id.button_neutral);

        // If the layout lacks any of the three buttons, the method returns before show(): no
        // dialog appears and the listener is never called.
        if ((btnRationalePositive == null) || (btnRationaleNegative == null) || (btnRationaleNeutral == null)) {
            return;
        }

        if (positiveButton != 0) {
            btnRationalePositive.setText(positiveButton);
            btnRationalePositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The task runs before the dialog closes, and the listener is not notified.
                    taskPositive.run();
                    builder.cancel();
                }
            });

        } else {
            btnRationalePositive.setVisibility(View.GONE);
        }

        if (neutralButton != 0) {
            btnRationaleNeutral.setText(neutralButton);
            btnRationaleNeutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
            if (listener != null) {
                listener.onPostExecute(ACTION_CANCEL);
            }
                    builder.cancel();
                }
            });
        } else {
            btnRationaleNeutral.setVisibility(View.GONE);
        }


        if (negativeButton != 0) {

        btnRationaleNegative.setText(negativeButton);
        btnRationaleNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            if (listener != null) {
                    listener.onPostExecute(ACTION_TURN_OFF);
            }

                builder.cancel();

            }
        });
        } else {
            btnRationaleNegative.setVisibility(View.GONE);
        }

        // show() is posted to the main looper's queue, so it runs on the main thread after the
        // current message. Any exception it throws is logged rather than propagated.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    builder.show();
                } catch (Throwable e) {
                    Helper.logEx(activity, e);
                }
            }
        });
    }

}
