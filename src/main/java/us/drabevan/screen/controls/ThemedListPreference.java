/*
 * Shows a ListPreference as a single-choice list of languages inside a preference dialog.
 * onCreateDialogView loads the entries and values from LocaleManager into the preference, builds
 * the ListView with LanguageAdapter, and checks the row whose value matches the current language
 * tag. Tapping a row stores its index, reports a positive click and dismisses, so onDialogClosed
 * runs with a positive result and writes the matching entry value. LanguageAdapter reads the
 * shared listView to decide which row to highlight.
 */
package us.drabevan.screen.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import unnamed.LocaleManager;
import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.R;

public class ThemedListPreference extends PreferenceDialogFragmentCompat implements AdapterView.OnItemClickListener {

    /**
     * Index of the tapped row; onDialogClosed uses it to index the preference's entry values,
     * which share their order with the entries the adapter shows.
     */
    public int selectedIndex = -1;

    /**
     * Kept as a field so LanguageAdapter can ask it which row is checked while drawing each row.
     */
    public ListView listView;

    /**
     * Puts the preference key under the base class's ARG_KEY argument, which getPreference() uses
     * to find the ListPreference this dialog edits.
     */
    public static ThemedListPreference newInstance(String key) {
        final ThemedListPreference fragment = new ThemedListPreference();
        final Bundle args = new Bundle(1);
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateDialogView(Context context) {
        final View view = View.inflate(getContext(), R.layout.view_preference_list_view, null);
        final ListPreference listPreference = (ListPreference) getPreference();
        // Index 0 of the LocaleManager result supplies the display entries and index 1 the stored
        // values. Both are set before the adapter reads getEntries() below, and their positions
        // must line up for onDialogClosed to store the right value.
        listPreference.setEntries((CharSequence[]) LocaleManager.getLocaleEntries(context).get(0));
        listPreference.setEntryValues((CharSequence[]) LocaleManager.getLocaleEntries(context).get(1));

        listView = view.findViewById(android.R.id.list);
        final LanguageAdapter adapter = new LanguageAdapter(context, R.layout.view_preference_list_view_item,
                listPreference.getEntries());
        listView.setAdapter(adapter);
        // Single choice mode makes getCheckedItemPosition() return one row, which the adapter uses
        // for both the highlight and the radio button.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(listPreference.findIndexOfValue(LocaleManager.getCurrentLanguageTag()), true);
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        selectedIndex = i;
        // Reporting BUTTON_POSITIVE makes the base fragment record a positive click, so the
        // dismissal that follows calls onDialogClosed(true). selectedIndex must be set first
        // because that callback reads it.
        onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        try {
            getDialog().dismiss();
        } catch (Throwable throwable) {
            ScreenRecorderHelper.logError("ursdebug", throwable);
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        ListPreference listPreference = (ListPreference) getPreference();
        // selectedIndex starts at -1 until a row is tapped. The value is stored only if the change listener
        // accepts it.
        if (positiveResult && selectedIndex >= 0 && listPreference.getEntryValues() != null) {
            // With values {"en", "de"} and row 1 tapped, value becomes "de".
            String value = listPreference.getEntryValues()[selectedIndex].toString();
            if (listPreference.callChangeListener((Object) value)) {
                listPreference.setValue(value);
            }
        }
    }

    public class LanguageAdapter extends ArrayAdapter<CharSequence> {

        public LanguageAdapter(Context context, int textViewResourceId, CharSequence[] languages) {
            super(context, textViewResourceId, languages);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (layoutInflater != null) {
                    convertView = layoutInflater.inflate(R.layout.view_preference_list_language, null);
                }
            }

            if (convertView != null) {
                boolean isSelected = position == listView.getCheckedItemPosition();
                if (isSelected) {
                    convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.translucent_primary));
                } else {
                    convertView.setBackgroundColor(ContextCompat.
                            getColor(getContext(), android.R.color.transparent));
                }

                RadioButton radioButton = convertView.findViewById(R.id.text_language_radio);
                if (radioButton != null) {
                    radioButton.setChecked(isSelected);
                }

                // Items are "native name____name"
                String language = (String) getItem(position);
                if (language != null) {
                    // For an item such as "Deutsch____German", names[0] goes to the native-name
                    // view and names[1] to the second view. An item without the separator shows
                    // the same text in both.
                    String[] names = language.split("____");
                    if (names.length > 0) {
                        TextView textView = convertView.findViewById(R.id.text_language_native);
                        if (textView != null) {
                            textView.setText(names[0]);
                        }
                        textView = convertView.findViewById(R.id.text_language);
                        if (textView != null) {
                            textView.setText(names.length > 1 ? names[1] : names[0]);
                        }
                    }
                }
            } else {
                try {
                    super.getView(position, null, parent);
                } catch (Throwable throwable) {
                    ScreenRecorderHelper.logError("ursdebug", throwable);
                }
                convertView = new View(getContext());
            }

            return convertView;
        }
    }
}
