/*
 * Turns recorder control broadcasts and screen on/off events into intents for
 * ScreenRecorderService. onReceive keeps the broadcast open with goAsync and runs handleAction on
 * a new thread. That thread reads the recording state from Singleton and the lock-screen setting,
 * starts the service with the matching action, and finishes the pending result on every path.
 * Actions missing from the actions list are also handed to BroadcastRelay on the receiving thread.
 */
package us.drabevan.screen.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import unnamed.BroadcastRelay;
import unnamed.ErrorReporter;
import unnamed.IntentKeys;
import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.ExtensionsKt;
import us.drabevan.screen.Flags;
import us.drabevan.screen.Singleton;
import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.service.ScreenRecorderService;

public final class ScreenBroadcastReceiver extends BroadcastReceiver {
    /**
     * Actions this receiver owns; any other action is also forwarded to BroadcastRelay. The four
     * service actions that appear only in handleAction's first case group are therefore both sent
     * to the service and forwarded.
     */
    public List<String> actions;

    public ScreenBroadcastReceiver() {
        this.actions = new ArrayList<>();
        this.actions.add("us.drabevan.screen.service.ScreenRecorderService.ACTION_PAUSE");
        this.actions.add("us.drabevan.screen.service.ScreenRecorderService.ACTION_RESUME");
        this.actions.add("us.drabevan.screen.service.ScreenRecorderService.ACTION_STOP");
        this.actions.add(Intent.ACTION_SCREEN_ON);
        this.actions.add(Intent.ACTION_SCREEN_OFF);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if(intent == null)
            return;

        final String action = intent.getAction();

        if(action == null)
            return;

        // goAsync lets onReceive return while the broadcast stays open until handleAction calls
        // finish on this result.
        final BroadcastReceiver.PendingResult pendingResult = goAsync();

        new Thread(new Runnable() {
            @Override
            public void run() {
                ScreenBroadcastReceiver.this.handleAction(pendingResult, action, context);
            }
        }).start();

        // Actions not listed above are passed on to the relay
        if(!this.actions.contains(action))
            BroadcastRelay.listener.onBroadcast(context, intent);
    }

    public final void handleAction(final BroadcastReceiver.PendingResult pendingResult, String action, Context context) {
        if (context != null) {
            // An action matching no case starts nothing; the pending result is still finished
            // below.
            switch (action) {
            case "us.drabevan.screen.service.ScreenRecorderService.ACTION_QUERY_STATUS":
            case "us.drabevan.screen.service.ScreenRecorderService.ACTION_SHOW_NOTIFICATION_WITH_AUDIO":
            case "us.drabevan.screen.service.ScreenRecorderService.ACTION_BUSY":
            case "us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT": {
                    startServiceCompat(context, this.createServiceIntent(action, context));
                    break;
                }
            case "us.drabevan.screen.service.ScreenRecorderService.ACTION_STOP": {
                    // A stop that arrives while recording carries EXTRA_FROM_BROADCAST=true;
                    // otherwise the plain stop intent is sent.
                    if (Singleton.getInstance().isRecording()) {
                        startServiceCompat(context,
                                this.createServiceIntent(action, context).putExtra("EXTRA_FROM_BROADCAST", true));
                    } else {
                        startServiceCompat(context, this.createServiceIntent(action, context));
                    }
                    break;
                }
            case "us.drabevan.screen.service.ScreenRecorderService.ACTION_PAUSE":
            case "us.drabevan.screen.service.ScreenRecorderService.ACTION_RESUME": {
                    // Pause and resume are dropped when nothing is recording.
                    if (Singleton.getInstance().isRecording()) {
                        startServiceCompat(context, this.createServiceIntent(action, context));
                    }
                    break;
                }
            case Intent.ACTION_SCREEN_ON: {
                    // PAUSED_ON_SCREEN_OFF is only set at screen-off when recording gets paused here. Clearing
                    // it first means a second screen-on does not resume again.
                    if(!PreferenceHelper.getRecordingPreferences(context).isLockScreen() && Singleton.getInstance().hasFlag(Flags.PAUSED_ON_SCREEN_OFF)) {
                        Singleton.getInstance().removeFlag(Flags.PAUSED_ON_SCREEN_OFF);

                        startServiceCompat(context, this.createServiceIntent(
                                "us.drabevan.screen.service.ScreenRecorderService.ACTION_RESUME", context));
                    }
                    break;
                }
            case Intent.ACTION_SCREEN_OFF: {
                // Not recording but the service is running: stop it. While recording: stop if the
                // lock-screen setting is on, otherwise pause.
                if (!Singleton.getInstance().isRecording()) {
                    if (ExtensionsKt.isRecordServiceRunning(context)) {
                        startServiceCompat(context, this.createServiceIntent(
                                "us.drabevan.screen.service.ScreenRecorderService.ACTION_STOP", context));
                    }
                }
                else {
                    // The flag is set only when this receiver pauses the recording. With the
                    // lock-screen setting on, recording stops instead, and a recording that was
                    // already paused stays paused at the next screen-on.
                    if (!PreferenceHelper.getRecordingPreferences(context).isLockScreen() && !Singleton.getInstance().isPaused()) {
                        Singleton.getInstance().addFlag(Flags.PAUSED_ON_SCREEN_OFF);
                    }
                    startServiceCompat(context,
                            this.createServiceIntent(PreferenceHelper.getRecordingPreferences(context).isLockScreen()
                                    ? "us.drabevan.screen.service.ScreenRecorderService.ACTION_STOP"
                                    : "us.drabevan.screen.service.ScreenRecorderService.ACTION_PAUSE", context)
                    );
                }
                break;
            }
            }
        }

        // A failure to finish is printed and not rethrown, so the thread ends normally.
        if (pendingResult != null) {
            try {
                pendingResult.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void startServiceCompat(Context context, Intent intent) {
        try {
            // From Oreo on, the service is started as a foreground service and flagged with
            // EXTRA_FOREGROUND. Any exception from the start call is reported, and that request is
            // dropped.
            if (ScreenRecorderHelper.isOreoOrLater()) {
                intent.putExtra(IntentKeys.EXTRA_FOREGROUND, true);
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logException(e);
        }
    }

    public final Intent createServiceIntent(String action, Context context) {
        // Explicit intent for ScreenRecorderService that carries only the action.
        return new Intent(context, ScreenRecorderService.class).setAction(action);
    }
}
