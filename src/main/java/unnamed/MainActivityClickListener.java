package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

import us.drabevan.screen.MainActivity;

/**
 * Sends every click, whatever view fired it, to MainActivity.handleClick for the held activity.
 */
public class MainActivityClickListener implements View.OnClickListener {

    @NonNull
    public final MainActivity activity;

    public MainActivityClickListener(@NonNull final MainActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onClick(@NonNull final View view) {
        MainActivity.handleClick(activity);
    }

}
