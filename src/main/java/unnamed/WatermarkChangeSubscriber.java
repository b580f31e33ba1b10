package unnamed;

import android.text.TextUtils;

import us.drabevan.screen.controls.CustomWatermarkPreference;

public class WatermarkChangeSubscriber extends DialogCallbackHolder {
    public final CustomWatermarkPreference preference;

    public WatermarkChangeSubscriber(CustomWatermarkPreference preference) {
        this.preference = preference;
    }

    @Override public void onEvent(Object obj) {
        // Only CUSTOM_WATERMARK_CHANGED events reload the controls. Everything else is ignored.
        if (AppLogUtils.isExactClass(obj, WatermarkEvent.class)) {
            if (TextUtils.equals(((WatermarkEvent) obj).action, "CUSTOM_WATERMARK_CHANGED")) {
                preference.loadControls(preference.getControlsContext());
            }
        }
    }
}
