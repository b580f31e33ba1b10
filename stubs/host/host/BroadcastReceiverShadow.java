// Stand-in for how a device delivers a broadcast that names its receiver class: only to that manifest receiver; Robolectric also hands it to receivers an activity or service registered.
package host;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

@Implements(BroadcastReceiver.class)
public class BroadcastReceiverShadow extends ShadowBroadcastReceiver {
    private static final Set<BroadcastReceiver> MANIFEST = Collections.newSetFromMap(new IdentityHashMap<>());
    private static Application app;

    @RealObject
    private BroadcastReceiver receiver;

    /**
     * Notes the manifest's receivers, which Robolectric registers as the app starts.
     */
    static synchronized void appStarted() {
        app = RuntimeEnvironment.getApplication();
        MANIFEST.clear();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            MANIFEST.add(wrapper.getBroadcastReceiver());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        synchronized (BroadcastReceiverShadow.class) {
            if (intent.getComponent() != null && app == RuntimeEnvironment.getApplication() && !MANIFEST.contains(receiver)) {
                return;
            }
        }
        super.onReceive(context, intent, abort);
    }
}
