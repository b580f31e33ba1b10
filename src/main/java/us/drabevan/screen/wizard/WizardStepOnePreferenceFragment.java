/*
 * First wizard step: shows the step-one preference screen and lets the user choose the app
 * language. The locale list's title, selected value and summary are filled from the current
 * language tag before the view is built. Choosing a new tag turns it into a Locale and restarts
 * the activity so the new language takes effect. List preferences open in a ThemedListPreference
 * dialog tagged DIALOG_TAG, and onAttach reconnects an existing dialog of that kind to a new
 * fragment instance.
 */
package us.drabevan.screen.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.util.Locale;

import us.drabevan.screen.R;
import us.drabevan.screen.WizardActivity;
import us.drabevan.screen.controls.ThemedListPreference;
import us.drabevan.screen.helpers.SdkHelper;
import us.drabevan.screen.locales.LocaleHelper;
import us.drabevan.screen.locales.LocalePreferenceFragmentCompat;

public class WizardStepOnePreferenceFragment extends LocalePreferenceFragmentCompat {

    /**
     * After recreation, a dialog shown earlier can still be held by the fragment manager. Pointing
     * it at this instance sends its result here rather than to the previous instance.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment dialogFragment = getParentFragmentManager().findFragmentByTag("DIALOG_TAG");
        if (dialogFragment instanceof ThemedListPreference) {
            dialogFragment.setTargetFragment(this, 0);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_wizard_step_one, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen already exists at this point because onCreatePreferences runs during
        // onCreate, before onCreateView. findPreference returns null if the screen has no locale
        // key, and the whole setup below is then skipped.
        final ListPreference localePreference = findPreference(getString(R.string.settings_key_locale));
        if (localePreference != null) {

            final String languageTag = LocaleHelper.getCurrentLanguageTag();
            final String currentLangEntry = LocaleHelper.getLanguageTitleByLocale(requireContext(), languageTag);

            // The title takes the form of the locale label, a colon and a space, then the display
            // title the helper returns for the current tag.
            localePreference.setTitle(getString(R.string.locale) + ": " + currentLangEntry);
            // The values are listed codes such as "de", so an unlisted tag such as "de-DE" is
            // stored by its language.
            localePreference.setValue(localePreference.findIndexOfValue(languageTag) >= 0
                    ? languageTag : TextUtils.split(languageTag, "-")[0]);
            // For any language tag not starting with "en", the summary gets a second line holding
            // a hint in parentheses; %n inserts the platform line separator.
            if (!languageTag.startsWith("en")) {
                final String locale_select_language_s2 = getString(R.string.locale_select_language_s2);
                localePreference.setSummary(String.format("%s%n(%s)", localePreference.getSummary(), locale_select_language_s2));
            }
            localePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Tags are split on '-': "pt-BR" gives Locale("pt", "BR"), "de" gives
                    // Locale("de"), and only the first two parts are ever used.
                    final String languageTag = (String) newValue;
                    final FragmentActivity activity = getActivity();

                    // The change is still accepted when the host is not WizardActivity, but no
                    // locale is applied in that case.
                    if (activity instanceof WizardActivity) {
                        final String[] split = TextUtils.split(languageTag, "-");
                        final Locale locale;
                        if (split.length > 1) {
                            locale = new Locale(split[0], split[1]);
                        } else {
                            locale = new Locale(split[0]);
                        }
                        // From API 24 on, the activity applies the locale and is restarted with
                        // its own intent by finishing it and starting it again. On older versions,
                        // the fragment applies the locale and the activity is recreated in place.
                        if (SdkHelper.isGreaterOrEquals24) {
                            ((WizardActivity) activity).updateLocale(locale);
                            final Intent intent = getActivity().getIntent();
                            if (intent != null) {
                                getActivity().finish();
                            }
                            startActivity(intent);
                        } else {
                            updateLocale(locale);
                            getActivity().recreate();
                        }
                    }
                    // Returning true lets the preference store the newly chosen tag.
                    return true;
                }
            });
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * ListPreference dialogs are replaced by a ThemedListPreference shown under the same
     * DIALOG_TAG that onAttach looks for, while other preference types keep the default dialog.
     * Nothing is shown while the fragment is not added, because the parent fragment manager is
     * only available once it is.
     */
    @Override
    public void onDisplayPreferenceDialog(final Preference preference) {
        if (preference instanceof ListPreference) {
            if (isAdded()) {
                final ThemedListPreference themedListPreference = ThemedListPreference.newInstance(preference.getKey());
                themedListPreference.setTargetFragment(this, 0);
                themedListPreference.show(getParentFragmentManager(), "DIALOG_TAG");
            }
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
