/*
 * Builds a start intent for ScreenRecorderService from a screen-capture result and starts it,
 * picking the audio or silent action from the activity's mWithAudio flag.
 */
package us.drabevan.screen;

import android.content.Intent;
import android.os.Process;

import unnamed.ScreenRecorderHelper;
import unnamed.IntentKeys;

import us.drabevan.screen.service.ScreenRecorderService;

/**
 * Runnable to start {@link ScreenRecorderService}
 */
public class RecordServiceStarter implements Runnable {

    /**
     * The activity's mWithAudio is read when run executes, not when this object is built.
     */
    public final RecordActivity activity;
    public final int resultCode;
    public final Intent data;

    public RecordServiceStarter(RecordActivity activity, int resultCode, Intent data) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public void run() {
        // Lowers the priority of whichever thread calls run.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Intent serviceIntent = new Intent(activity, ScreenRecorderService.class);
        if (activity.mWithAudio) {
            serviceIntent.setAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_START_WITH_AUDIO");
        } else {
            serviceIntent.setAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_START_WITHOUT_AUDIO");
        }
        serviceIntent.putExtra("us.drabevan.screen.service.ScreenRecorderService.EXTRA_RESULT_CODE", resultCode);
        // Copies every extra from data; a key equal to the result-code key would replace it.
        serviceIntent.putExtras(data);
        // If this check fails, no service starts and nothing is reported.
        if (ScreenRecorderHelper.isServiceAvailable(activity, serviceIntent)) {
            // startForegroundService exists only from API 26; older releases use startService.
            if (ScreenRecorderHelper.isOreoOrLater()) {
                serviceIntent.putExtra(IntentKeys.EXTRA_FOREGROUND, true);
                activity.startForegroundService(serviceIntent);
            } else {
                activity.startService(serviceIntent);
            }
        }
    }
}
