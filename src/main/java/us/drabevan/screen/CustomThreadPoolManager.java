package us.drabevan.screen;

import java.lang.ref.WeakReference;

/**
 * Shared manager whose work reports to the UI thread through the registered callback. The
 * callback is held weakly, so a registered adapter can still be collected.
 */
public class CustomThreadPoolManager {
    private static final CustomThreadPoolManager sInstance = new CustomThreadPoolManager();
    private WeakReference<UiThreadCallback> uiThreadCallback;

    public static CustomThreadPoolManager getsInstance() {
        return sInstance;
    }

    public void setUiThreadCallback(UiThreadCallback callback) {
        uiThreadCallback = new WeakReference<>(callback);
    }
}
