/*
 * Abstract activity base that keeps an audio flag, a static lookup of four int keys to int values,
 * and requires subclasses to implement updateRecording.
 */
package us.drabevan.screen;

import android.util.SparseIntArray;

import kotlin.jvm.internal.DefaultConstructorMarker;

import us.drabevan.screen.helpers.Helper;

public abstract class SimpleMainActivity extends BasePermissionActivity {

    public static final Companion Companion = new Companion(null);
    /**
     * Filled once in the static block below. For example, ORIENTATIONS.get(2) returns 270 and
     * ORIENTATIONS.get(1) returns 0.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    private static final String TAG = "SimpleMainActivity";
    private boolean mWithAudio;

    static {
        ORIENTATIONS.append(0, 90);
        ORIENTATIONS.append(1, 0);
        ORIENTATIONS.append(2, 270);
        ORIENTATIONS.append(3, 180);
    }

    public final boolean getMWithAudio() {
        return this.mWithAudio;
    }

    /**
     * Any Throwable from the base teardown is logged rather than rethrown, so destroying the
     * activity cannot crash here.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Throwable thr) {
            Helper.logEx(this, thr);
        }
    }

    public final void setMWithAudio(boolean mWithAudio) {
        this.mWithAudio = mWithAudio;
    }

    public abstract void updateRecording(boolean recording, boolean paused, boolean isButtonFreeToClick,
                                         boolean withAudio, boolean refresh);

    /**
     * Holds no members; the constructor taking the marker only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
