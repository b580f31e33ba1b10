package unnamed;

/**
 * Intent extras and switches shared by the recorder's components.
 */
public final class IntentKeys {
    /**
     * Marks an intent that starts the recording service as a foreground start.
     */
    public static final String EXTRA_FOREGROUND = "us.drabevan.screen.EXTRA_FOREGROUND";

    /**
     * Whether the settings offer the choice of recording method.
     */
    public static boolean recordingMethodEnabled;

    private IntentKeys() {
    }
}
