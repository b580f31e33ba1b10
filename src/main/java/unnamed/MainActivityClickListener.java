package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

import us.drabevan.screen.MainActivity;
import us.drabevan.screen.utils.PhUtils;

/**
 * Sends every click, whatever view fired it, to the premium offering for the held activity.
 */
public class MainActivityClickListener implements View.OnClickListener {

    @NonNull
    public final MainActivity activity;

    public MainActivityClickListener(@NonNull final MainActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onClick(@NonNull final View view) {
        PhUtils.showPremiumOffering(activity, PhUtils.SOURCE_TOOLBAR_UPGRADE);
    }

}
