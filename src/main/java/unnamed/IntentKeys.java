package unnamed;

/**
 * Intent extras shared by the recorder's components.
 */
public final class IntentKeys {
    /**
     * Marks an intent that starts the recording service as a foreground start.
     */
    public static final String EXTRA_FOREGROUND = "us.drabevan.screen.EXTRA_FOREGROUND";

    private IntentKeys() {
    }
}
