/*
 * Reloads the watermark preference's controls with its own context when the event passed to
 * onPostExecute is a MessageEvent whose message is "CUSTOM_WATERMARK_CHANGED".
 */
package unnamed;

import android.text.TextUtils;

import us.drabevan.screen.PostExecuteListener;
import us.drabevan.screen.controls.CustomWatermarkPreference;
import us.drabevan.screen.utils.MessageEvent;

public class WatermarkChangeSubscriber extends PostExecuteListener {
    public final CustomWatermarkPreference preference;

    public WatermarkChangeSubscriber(CustomWatermarkPreference preference) {
        this.preference = preference;
    }

    @Override public void onPostExecute(Object obj) {
        // Acts only when ScreenRecorderHelper.isExactClass passes for MessageEvent; any other
        // object is ignored. TextUtils.equals also accepts a null message, which simply fails the
        // match.
        if (ScreenRecorderHelper.isExactClass(obj, MessageEvent.class)) {
            if (TextUtils.equals(((MessageEvent) obj).message, "CUSTOM_WATERMARK_CHANGED")) {
                preference.initControls(preference.getContext());
            }
        }
    }
}
