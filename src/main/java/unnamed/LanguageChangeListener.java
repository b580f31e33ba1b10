package unnamed;

import android.os.Handler;
import android.text.TextUtils;

import androidx.preference.Preference;

import java.util.Locale;
import java.util.Objects;

import us.drabevan.screen.BaseActivity;
import us.drabevan.screen.Flags;
import us.drabevan.screen.ScreenRecorderPreferenceFragment;
import us.drabevan.screen.Singleton;
import us.drabevan.screen.helpers.RaiseMessage;

/**
 * Applies a chosen language by setting the locale and restarting the host activity.
 */
public class LanguageChangeListener implements Preference.OnPreferenceChangeListener {
    public final ScreenRecorderPreferenceFragment mFragment;

    // Constructor to initialize the mFragment reference
    public LanguageChangeListener(ScreenRecorderPreferenceFragment fragment) {
        mFragment = fragment;
    }

    // Callback method triggered when the preference value changes
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // Acquire a setting flag
        Singleton.getInstance().addFlag(Flags.CHANGING_LANGUAGE);

        // Retrieve the new language code
        String newLanguageCode = (String) value;
        Locale newLocale;
        // "en-US" gives language "en" and country "US"; parts after a second hyphen are dropped. A
        // value that is not a String throws at the cast above.
        String[] languageParts = TextUtils.split(newLanguageCode, "-");

        if (languageParts.length > 1) {
            // Locale with country code (e.g., "en-US")
            newLocale = new Locale(languageParts[0], languageParts[1]);
        } else {
            // Locale without country code (e.g., "en")
            newLocale = new Locale(languageParts[0]);
        }

        // Set the new locale in the app
        ((BaseActivity) mFragment.getActivity()).updateLocale(newLocale);

        // Finish the current activity
        Objects.requireNonNull(mFragment.getActivity()).finish();

        // Restart the activity to apply the new language
        mFragment.startActivity(mFragment.getActivity().getIntent());

        // Post an update message
        RaiseMessage.recreateActivity(mFragment.getActivity());

        // Release the setting flag after a delay
        new Handler().postDelayed(new Runnable() {
            // The flag stays held for 2 s, covering the activity restart.
            @Override
            public void run() {
                Singleton.getInstance().removeFlag(Flags.CHANGING_LANGUAGE);
            }
        }, 2000L);

        // Returning true lets the preference store the new value.
        return true;
    }
}
