package unnamed;

/**
 * Marks the screen that asks for screen-capture consent and hands the result to the recorder
 * service.
 */
public interface RecordingHost {
}
