// Stand-in for the crash-reporting service that the app reports caught exceptions to: it only logs them.
package unnamed;

import android.util.Log;

public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }

    public void reportException(Throwable throwable) {
        Log.e(TAG, "reportException", throwable);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recordException", throwable);
    }

    public void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
