package us.drabevan.screen.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * TextWatcher that funnels every edit into a single validate call; the three watcher callbacks are
 * final, so subclasses override only validate.
 */
public abstract class TextValidator implements TextWatcher {
    private final TextView textView;

    public TextValidator(TextView textView) {
        this.textView = textView;
    }

    /**
     * Validation check for the TextView
     *
     * @param textView This is the TextView used in the class constructor
     * @param text     The text contained within the textview
     */
    public abstract void validate(TextView textView, String text);

    /**
     * Fires right as the text is being changed (even supplies the range of text)
     */
    @Override
    final public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Fires right before text is changing
     */
    @Override
    final public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Fires right after the text has changed
     */
    @Override
    final public void afterTextChanged(Editable s) {
        // Reads the bound view's whole text rather than the Editable argument, so validate always
        // sees the complete current contents.
        final String text = textView.getText().toString();
        validate(textView, text);
    }
}
