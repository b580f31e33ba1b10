package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Passes on the broadcasts that ScreenBroadcastReceiver does not act on itself, so that the app's
 * screens, which register for the same actions, receive them too.
 */
public final class BroadcastRelay {
    public static final BroadcastRelay listener = new BroadcastRelay();

    private BroadcastRelay() {
    }

    /**
     * Only an intent addressed to the receiver by component, as the notification's buttons are, is
     * sent on, as a broadcast limited to this package. A package broadcast has already reached
     * every registered receiver, and sending it again would bring it back here.
     */
    public void onBroadcast(Context context, Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        context.sendBroadcast(new Intent(intent).setComponent(null).setPackage(context.getPackageName()));
    }
}
