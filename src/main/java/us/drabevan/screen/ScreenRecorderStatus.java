/*
 * Mutable holder of a recording state code and an audio flag. The code is meant to be one of the
 * four constants, and it starts at 0, which is STOPPED.
 */
package us.drabevan.screen;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ScreenRecorderStatus{

    public static final int STOPPED = 0;
    public static final int RECORDING = 1;
    public static final int PAUSED = 2;
    public static final int WAITING = 3;

    private int status;
    private boolean withAudio;
    public int getStatus() {
        return status;
    }

    public boolean isWithAudio() {
        return withAudio;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWithAudio(boolean withAudio) {
        this.withAudio = withAudio;
    }

    /**
     * Source-retained marker with no members; it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RecordingStatus{ }
}
