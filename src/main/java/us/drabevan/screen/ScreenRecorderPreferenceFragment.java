/*
 * Builds a recorder settings screen from an XML preference resource and, on every resume, decides
 * which entries are shown, which can be edited, and what their summaries say. onCreate loads the
 * hierarchy once. onResume then looks entries up by key, keeps several of them in public fields,
 * fills in resolution choices and summaries, and attaches listeners that are each given this
 * fragment. Those listeners can call back through the static helpers or the add and remove methods
 * to show or hide the group of recording-related entries, which works only after onResume has
 * filled the fields. Most editable entries are enabled or disabled by the shared Singleton
 * canChangeSettings flag.
 */
package us.drabevan.screen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.StayAwakePreferenceListener;
import unnamed.LanguageChangeListener;
import unnamed.RateDialogClickListener;
import unnamed.TooltipPreferenceBinder;
import unnamed.RecordingMethodListener;
import unnamed.LocaleManager;
import unnamed.ScreenRecorderHelper;
import unnamed.FloatingButtonListener;
import unnamed.ResolutionOptions;
import unnamed.DelayMethodListener;
import unnamed.WatermarkPreferenceListener;
import unnamed.ShowTouchesListener;

import us.drabevan.screen.controls.ThemedListPreference;
import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.service.FloatingViewService;

public class ScreenRecorderPreferenceFragment extends PreferenceFragmentCompat {

  /**
   * These fields are null until onResume assigns them through findPreference. Most are reassigned
   * on every resume, and addRecordingPreferences and removeRecordingPreferences act on whatever
   * they hold at the time.
   */
  public Preference shakeToStopPreference;
  public CheckBoxPreference stayAwakePreference;
  public ListPreference recordDelayPreference;
  public ListPreference delayMethodPreference;
  public ListPreference beepVolumePreference;
  public CheckBoxPreference watermarkPreference;
  public CheckBoxPreference floatingButtonPreference;
  public CheckBoxPreference hideFloatingButtonPreference;
  public Preference lockScreenPreference;

  @Override
  public void onDisplayPreferenceDialog(@NonNull Preference preference) {
    // Only the locale entry gets the themed dialog; every other dialog preference falls through to
    // the library's default handling.
    if (preference.getKey().equals(getString(R.string.settings_key_locale))) {
      String key = preference.getKey();
      // The key goes in the arguments under "key" and this fragment is set as target, so the
      // dialog can find the preference it edits through its target fragment.
      ThemedListPreference dialogFragment = new ThemedListPreference();
      Bundle args = new Bundle(1);
      args.putString("key", key);
      dialogFragment.setArguments(args);
      dialogFragment.setTargetFragment(ScreenRecorderPreferenceFragment.this, 0);
      // Without a fragment manager the dialog is not shown, and there is no fallback.
      if (getFragmentManager() != null) {
        dialogFragment.show(getFragmentManager(), "DIALOG_TAG");
      }
    } else {
      super.onDisplayPreferenceDialog(preference);
    }
  }

  /**
   * These static forwarders let classes that only hold this fragment reach its instance methods.
   */
  public static void updateSummaryOf(ScreenRecorderPreferenceFragment fragment, ListPreference listPreference) {
    fragment.updateSummary(listPreference);
  }

  public static void addAllPreferences(ScreenRecorderPreferenceFragment fragment) {
    fragment.addRecordingPreferences();
  }

  public static void removeAllPreferences(ScreenRecorderPreferenceFragment fragment) {
    fragment.removeRecordingPreferences();
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
  }

  /**
   * A null preference is ignored. When the value equals the "both" delay method string, a fixed
   * summary string replaces the entry text. For any other value, the summary is the visible entry
   * that matches the stored value.
   */
  public final void updateSummary(ListPreference listPreference) {
    if (listPreference == null)
      return;
    CharSequence summary;
    if (TextUtils.equals(listPreference.getValue(), getString(R.string.value_delay_method_both))) {
      summary = getString(R.string.delay_method_list);
    } else {
      summary = listPreference.getEntry().toString();
    }
    // A failure from setSummary is logged and not rethrown, so onResume keeps going.
    try {
      listPreference.setSummary(summary);
    } catch (Throwable throwable) {
      ScreenRecorderHelper.logError("ursdebug", throwable);
    }
  }

  public final void removePreference(Preference preference) {
    // The root group is looked up by key on each call, and only its direct children can be removed
    // this way.
    PreferenceGroup screen = (PreferenceScreen) findPreference(getString(R.string.settings_key_root_preferences));
    if (screen == null) {
      ScreenRecorderHelper.logWarning(getActivity(), "ScreenRecorderPreferenceFragment.removePreference: preferenceScreen is null", false);
      return;
    }
    // A null preference returns without logging; addPreference logs the same case as a warning.
    if (preference == null)
      return;
    try {
      screen.removePreference(preference);
    } catch (Throwable throwable) {
      ScreenRecorderHelper.logError("ursdebug", throwable);
    }
  }

  /**
   * Hides the seven recording-related entries. Each call is independent, so a null field is
   * skipped and the remaining entries are still removed.
   */
  public final void removeRecordingPreferences() {
    removePreference(lockScreenPreference);
    removePreference(shakeToStopPreference);
    removePreference(stayAwakePreference);
    removePreference(watermarkPreference);
    removePreference(delayMethodPreference);
    removePreference(beepVolumePreference);
    removePreference(recordDelayPreference);
  }


  /**
   * Re-adds the same seven entries, then applies the same filters onResume uses. The filters must
   * run after the adds, or the adds would bring the filtered entries back. For example, a delay
   * method of "both" or "beep" keeps beep volume, and any other value removes it again.
   */
  public final void addRecordingPreferences() {
    addPreference(lockScreenPreference);
    addPreference(shakeToStopPreference);
    addPreference(stayAwakePreference);
    addPreference(watermarkPreference);
    addPreference(delayMethodPreference);
    addPreference(beepVolumePreference);
    addPreference(recordDelayPreference);
    // If delayMethodPreference is null, beep volume stays on screen because no value can be
    // checked.
    if (delayMethodPreference != null) {
      String delayMethod = delayMethodPreference.getValue();
      if (!TextUtils.equals(delayMethod, getString(R.string.value_delay_method_beep)) &&
          !TextUtils.equals(delayMethod, getString(R.string.value_delay_method_both))) {
        removePreference(beepVolumePreference);
      }
    }
    // Shake-to-stop is removed whenever isNotOreo() returns false.
    if (shakeToStopPreference != null && !ScreenRecorderHelper.isNotOreo()) {
      removePreference(shakeToStopPreference);
    }
  }

  /**
   * Mirrors removePreference but appends to the end of the root group, so re-added entries may
   * land in a different position than the XML gave them.
   */
  public final void addPreference(Preference preference) {
    PreferenceGroup screen = (PreferenceScreen) findPreference(getString(R.string.settings_key_root_preferences));
    if (screen == null) {
      ScreenRecorderHelper.logWarning(getActivity(), "ScreenRecorderPreferenceFragment.addPreference: preferenceScreen is null", false);
      return;
    }
    if (preference == null) {
      ScreenRecorderHelper.logWarning(getActivity(), "ScreenRecorderPreferenceFragment.addPreference: preference is null", false);
      return;
    }
    try {
      screen.addPreference(preference);
    } catch (Throwable throwable) {
      ScreenRecorderHelper.logError("ursdebug", throwable);
    }
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onCreatePreferences is empty, so this is the only place the hierarchy is built, once per
    // fragment instance.
    addPreferencesFromResource(R.xml.preferences);
  }

  @Override
  public void onResume() {
    super.onResume();

    // storage path
    ListPreference storagePreference = (ListPreference) findPreference(getString(R.string.settings_key_storage));
    // An invalid storage path disables the storage choice whatever canChangeSettings says; a valid
    // path leaves the flag in charge.
    if (storagePreference != null) {
      if (!ScreenRecorderHelper.isStoragePathValid(getContext()))
        storagePreference.setEnabled(false);
      else
        storagePreference.setEnabled(Singleton.getInstance().canChangeSettings());
    }

    // set resolution options for the device
    ResolutionOptions options = ScreenRecorderHelper.getResolutionOptions(getActivity());
    // Two parallel lists are built. sizes become the visible entries and labels become the stored
    // entry values, so index i in one must match index i in the other.
    List<CharSequence> sizes = new ArrayList<>();
    List<CharSequence> labels = new ArrayList<>();
    for (int i = 0; i < options.points.size(); i++) {
      // Index 0 is always the "auto" entry. Other entries are written as height, then width x
      // height. For example, a size point x=1080, y=1920 gives "1920p (1080x1920)". Both lists
      // grow by one per size, so options.labels needs at least as many entries as options.points.
      if (i == 0) // auto
        sizes.add(getString(R.string.auto));
      else
        sizes.add(String.format(Locale.ENGLISH, "%dp (%dx%d)", options.points.get(i).y, options.points.get(i).x, options.points.get(i).y));
      // Appending to a StringBuilder turns each label into its string form; a null label becomes
      // the text "null".
      labels.add(new StringBuilder("").append(options.labels.get(i)).toString());
    }

    CharSequence[] seqSizes = sizes.toArray(new CharSequence[sizes.size()]);
    CharSequence[] seqLabels = labels.toArray(new CharSequence[labels.size()]);
    // Entries and values are replaced on each resume, so the choices always follow the current
    // resolution options.
    ListPreference resolutionPreference = (ListPreference) findPreference(getString(R.string.settings_key_resolution));
    if (resolutionPreference != null) {
      try {
        resolutionPreference.setEntries(seqSizes);
        resolutionPreference.setEntryValues(seqLabels);
      } catch (Throwable throwable) {
        ScreenRecorderHelper.logError("ursdebug", throwable);
      }
    }

    recordDelayPreference = (ListPreference) findPreference(getString(R.string.settings_key_record_delay));
    beepVolumePreference = (ListPreference) findPreference(getString(R.string.settings_key_beep_volume));
    delayMethodPreference = (ListPreference) findPreference(getString(R.string.settings_key_delay_method));
    // Beep volume is hidden unless the delay method is "beep" or "both". The listener attached
    // next can later change this through the static helpers.
    if (delayMethodPreference != null) {
      String value = delayMethodPreference.getValue();
      if (!TextUtils.equals(value, getString(R.string.value_delay_method_beep)) &&
          !TextUtils.equals(value, getString(R.string.value_delay_method_both))){
        removePreference(beepVolumePreference);
      }
      delayMethodPreference.setOnPreferenceChangeListener(new DelayMethodListener(this));
      updateSummary(delayMethodPreference);
    }

    lockScreenPreference = findPreference(getString(R.string.settings_key_lock_screen));
    shakeToStopPreference = findPreference(getString(R.string.settings_key_shake_to_stop));
    // Uses the same isNotOreo() rule as addRecordingPreferences.
    if (shakeToStopPreference != null && !ScreenRecorderHelper.isNotOreo()) {
      removePreference(shakeToStopPreference);
    }

    stayAwakePreference = (CheckBoxPreference) findPreference(getString(R.string.settings_key_stay_awake));
    if (stayAwakePreference != null) {
      stayAwakePreference.setOnPreferenceChangeListener(new StayAwakePreferenceListener(this));
      stayAwakePreference.setEnabled(Singleton.getInstance().canChangeSettings());
    }
    CheckBoxPreference showTouchesPreference = (CheckBoxPreference) findPreference(getString(R.string.settings_key_show_touches));
    if (showTouchesPreference != null) {
      showTouchesPreference.setOnPreferenceChangeListener(new ShowTouchesListener(this, showTouchesPreference));
      showTouchesPreference.setEnabled(Singleton.getInstance().canChangeSettings());
    }

    watermarkPreference = (CheckBoxPreference) findPreference(getString(R.string.settings_key_show_watermark));
    if (watermarkPreference != null) {
      watermarkPreference.setOnPreferenceChangeListener(new WatermarkPreferenceListener(this));
      // This entry is found by a literal key, not a string resource, and its enabled state is only
      // set when the watermark checkbox exists.
      Preference customWatermark = findPreference("settings_key_custom_watermark");
      if (customWatermark != null) {
        customWatermark.setEnabled(Singleton.getInstance().canChangeSettings());
      }
      watermarkPreference.setEnabled(Singleton.getInstance().canChangeSettings());
    }


    ListPreference localePreference = (ListPreference) findPreference(getString(R.string.settings_key_locale));
    if (localePreference != null) {
      try {
        // The summary shows the display name of the current language tag. A failure is logged, and
        // the listener and enabled state are still set.
        localePreference.setSummary(LocaleManager.getLocaleDisplayName(getActivity(), LocaleManager.getCurrentLanguageTag()));
      } catch (Throwable throwable) {
        ScreenRecorderHelper.logError("ursdebug", throwable);
      }
      localePreference.setOnPreferenceChangeListener(new LanguageChangeListener(this));
      localePreference.setEnabled(Singleton.getInstance().canChangeSettings());
    }

    // version
    Preference version = findPreference(getString(R.string.settings_key_version));
    if (version != null) {
      try {
        Context context = getActivity();
        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        String versionName = pInfo.versionName;
        // From API 28 the long version code is read and cast to int, which keeps only the low 32
        // bits. Older APIs read the int field directly. The format string receives versionName
        // first and versionCode second.
        int versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
            (int) pInfo.getLongVersionCode() : pInfo.versionCode;
        String str = String.format(Locale.ENGLISH, getString(R.string.preference_version), versionName, versionCode);
        version.setSummary(str);
      } catch (Exception e) {
        ScreenRecorderHelper.logError("ursdebug", e);
      }
    }

    // rate us
    Preference rate = findPreference(getString(R.string.settings_key_rate_us));
    if (rate != null) {
      rate.setOnPreferenceClickListener(new RateDialogClickListener(this));
    }

    // check update
    Preference checkUpdate = findPreference(getString(R.string.settings_key_check_update));
    // The check-update and reset entries are always removed when the XML contains them.
    if (checkUpdate != null) {
      removePreference(checkUpdate);
    }

    // help
    CheckBoxPreference help = (CheckBoxPreference) findPreference(getString(R.string.settings_key_help));
    if (help != null && getContext() != null) {
      // Each of the three tooltip "is shown" keys defaults to false. The batch read hands its
      // results to a binder built from this fragment and the help checkbox.
      ArrayMap<String, Object> enabled = new ArrayMap<>();
      enabled.put(getContext().getString(R.string.settings_key_tooltip_record_buttons_is_shown), false);
      enabled.put(getContext().getString(R.string.settings_key_tooltip_trim_buttons_is_shown), false);
      enabled.put(getContext().getString(R.string.settings_key_tooltip_watermark_is_shown), false);
      PreferenceHelper.getBatch(getActivity(), enabled, new TooltipPreferenceBinder(this, help), 1);
      // Disabling help happens right away and does not wait for the batch read to finish.
      if (!Singleton.getInstance().canChangeSettings()) {
        try {
          help.setEnabled(false);
        } catch (Throwable throwable) {
          ScreenRecorderHelper.logError("ursdebug", throwable);
        }
      }
    }

    // reset
    Preference reset = findPreference(getString(R.string.settings_key_reset));
    if (reset != null) {
      removePreference(reset);
    }

    // This must run after the seven recording fields above are assigned, because
    // addRecordingPreferences and removeRecordingPreferences read them. With the constant off, the
    // entry is removed. Otherwise the default method shows the recording group and any other value
    // hides it.
    ListPreference recordingMethodPreference = (ListPreference) findPreference(getString(R.string.settings_key_recording_method));
    if (recordingMethodPreference != null) {
      if (!Constants.PREFERENCE_RECORDING_METHOD_ENABLED) {
        removePreference(recordingMethodPreference);
      } else {
        if (TextUtils.equals(recordingMethodPreference.getValue(), getString(R.string.settings_default_recording_method))) {
          addRecordingPreferences();
        } else {
          removeRecordingPreferences();
        }
        recordingMethodPreference.setOnPreferenceChangeListener(new RecordingMethodListener(this));
        recordingMethodPreference.setEnabled(Singleton.getInstance().canChangeSettings());
      }
    }

    floatingButtonPreference = (CheckBoxPreference) findPreference(getString(R.string.settings_key_show_floating_button));
    if (floatingButtonPreference != null) {
      floatingButtonPreference.setEnabled(Singleton.getInstance().canChangeSettings());
      floatingButtonPreference.setOnPreferenceChangeListener(new FloatingButtonListener(this));
    }

    // Unlike the other fields, this one is looked up only while it is still null, so it keeps its
    // first reference across resumes.
    if (hideFloatingButtonPreference == null) {
      hideFloatingButtonPreference = (CheckBoxPreference) findPreference(getString(R.string.settings_key_hide_floating_button_when_recording));
    }
    if (hideFloatingButtonPreference != null) {
      hideFloatingButtonPreference.setEnabled(Singleton.getInstance().canChangeSettings());
    }

    // show touches in recording
    CheckBoxPreference show_touches = (CheckBoxPreference) findPreference(getString(R.string.settings_key_show_touches));
    // On legacy APIs the checkbox mirrors the system "show_touches" setting and is checked only
    // when that value is 1. If the setting is missing, this is logged and the checkbox keeps its
    // state.
    if (ScreenRecorderHelper.isLegacyApi()) {
      boolean touchEnabled = false;
      try {
        if (Settings.System.getInt(getActivity().getContentResolver(), "show_touches") == 1) {
          touchEnabled = true;
        }
        show_touches.setChecked(touchEnabled);
      } catch (Settings.SettingNotFoundException e) {
        Log.i(ScreenRecorderPreferenceFragment.class.getSimpleName(), "SettingNotFoundException");
      }
    } else {
      // On newer APIs the floating button checkbox is unchecked when overlay permission is
      // missing, even if the saved value was true.
      if (!Settings.canDrawOverlays(getContext())) {
        if (floatingButtonPreference == null) {
          floatingButtonPreference = (CheckBoxPreference) findPreference(getString(R.string.settings_key_show_floating_button));
        }
        if (floatingButtonPreference != null) {
          floatingButtonPreference.setChecked(false);
        }
      }
    }
  }

  /**
   * Sends an ACTION_INIT intent to FloatingViewService. Nothing is sent while the fragment has no
   * context, for example when it is not attached.
   */
  public static void startFloatingService(ScreenRecorderPreferenceFragment settingFragment) {
    Context context = settingFragment.getContext();
    if (context != null) {
      context.startService(new Intent(context, FloatingViewService.class).setAction("ACTION_INIT"));
    }
  }
}
