// Stand-in for a device's screen-capture consent screen and projection service: the user's answer to the consent an activity asked for, and the projection token a "Start now" gives.
package host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ScreenCapture {
    /** The callbacks of the projections running, which the system stops when the app's process ends. */
    private static final List<IMediaProjectionCallback> RUNNING = new CopyOnWriteArrayList<>();

    private ScreenCapture() {
    }

    /** Stops the projections an earlier start of the app left running. */
    static void stopAll() throws RemoteException {
        for (IMediaProjectionCallback callback : RUNNING) {
            callback.onStop();
        }
        RUNNING.clear();
    }

    /** The user taps "Start now" on the consent screen that the activity opened. */
    public static void grant(Activity activity) {
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection());
        answer(activity, Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    /** The user taps "Cancel" on the consent screen that the activity opened. */
    public static void refuse(Activity activity) {
        answer(activity, Activity.RESULT_CANCELED, null);
    }

    private static void answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no consent screen was opened", request);
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
    }

    /**
     * A projection the system grants once: it tells its callback when it stops, as when the
     * app or the user stops it.
     */
    private static Binder projection() {
        Binder binder = new Binder();
        IMediaProjectionCallback[] callback = new IMediaProjectionCallback[1];
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        case "start":
                            callback[0] = (IMediaProjectionCallback) args[0];
                            RUNNING.add(callback[0]);
                            return null;
                        case "stop":
                            if (callback[0] != null && RUNNING.remove(callback[0])) {
                                callback[0].onStop();
                            }
                            return null;
                        case "applyVirtualDisplayFlags":
                            return args[0];
                        case "getTaskId":
                            return -1;
                        default:
                            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
        binder.attachInterface(projection, IMediaProjection.class.getName());
        return binder;
    }
}
