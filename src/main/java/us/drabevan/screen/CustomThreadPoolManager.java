package us.drabevan.screen;

/**
 * Shared manager that the list registers with for reports to the UI thread. No work is handed to
 * it, so it keeps no callback and nothing reports.
 */
public class CustomThreadPoolManager {
    private static final CustomThreadPoolManager sInstance = new CustomThreadPoolManager();

    public static CustomThreadPoolManager getsInstance() {
        return sInstance;
    }

    public void setUiThreadCallback(UiThreadCallback callback) {
    }
}
