/*
 * Runs a floating recording-control widget drawn over other apps, plus a separate remove-target
 * overlay anchored at the bottom of the screen. onStartCommand turns action strings into small
 * integer codes. ACTION_INIT builds and attaches the overlays, the start, stop, pause and resume
 * actions swap the button icons, and the cancel action exits. Button clicks in onClick forward
 * recorder actions to ScreenRecorderService or open RecordActivity or MainActivity, then collapse
 * the widget and snap it to a screen edge. onCreate must run first, because windowManager and
 * screenSize, which it sets, are read by the adding, snapping and configuration code. onDestroy
 * detaches the views and clears the shared shown flag in Singleton.
 */
package us.drabevan.screen.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import unnamed.AddRemoveViewTask;
import unnamed.IntentKeys;
import unnamed.ScreenRecorderHelper;
import unnamed.TouchDispatchListener;
import unnamed.WidgetDelayedTask;
import unnamed.WidgetTouchListener;

import us.drabevan.screen.BasePermissionActivity;
import us.drabevan.screen.FrameLayoutDispatchTouch;
import us.drabevan.screen.MainActivity;
import us.drabevan.screen.R;
import us.drabevan.screen.RecordActivity;
import us.drabevan.screen.Singleton;
import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.helpers.RaiseMessage;

public class FloatingViewService extends Service implements View.OnClickListener {
    /**
     * Obtained in onCreate; every add, update and removal of both overlays goes through this
     * instance.
     */
    public WindowManager windowManager;

    // The screen size
    public Point screenSize = new Point();

    // Widget state
    public boolean expanded = false;
    /**
     * Set by snapToEdge from which half of the screen the widget was dropped in; addFloatingViews
     * sets it to false when the widget is first inflated, whichever side it starts on.
     */
    public boolean snappedLeft = true;

    /**
     * A null value means the widget has not been inflated yet, so addFloatingViews builds it;
     * onDestroy sets it back to null.
     */
    public FrameLayoutDispatchTouch widgetView;
    /**
     * collapseView and expandedContainer have opposite visibility: collapsed shows collapseView
     * and hides expandedContainer, which is the state set at creation and by collapse.
     */
    public View removeView, collapseView, expandedContainer;

    public ImageView removeImage;
    /**
     * The two buttons also show state: idle shows the two camera icons, recording shows pause and
     * stop, and paused shows play on playButton.
     */
    public CircleImageView playButton, stopButton;
    public Handler handler = null;

    public int widgetWidth, widgetHeight, startX_collapsed, startY_collapsed, X, Y;

    // Used on first initialization to determine which edge the widget starts on
    public boolean startsOnRight = false;

    // Layout params of the inflated widget and remove target, kept so they can be added once
    // overlay permission exists
    private WindowManager.LayoutParams widgetParams, removeParams;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        int intendedDensity = getResources().getConfiguration().orientation;

        // Determine the size of the screen
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Without a window manager, screenSize stays at (0, 0).
        if (windowManager == null) return;
        // Captured once here and refreshed only in onConfigurationChanged; snapToEdge and the snap
        // methods read it.
        windowManager.getDefaultDisplay().getSize(screenSize);
    }

    /**
     * Converts 25 dp to pixels and rounds up, so a density of 2.75 gives 68.75, then 69;
     * onConfigurationChanged uses it as the gap kept below the widget.
     */
    public final int dpToPx() {
        return (int) Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Creates each overlay on its first call; a later call only attaches a view that was left
     * detached. Every call then rewires the button listeners and picks the icons from the current
     * recording state.
     */
    public final void addFloatingViews() {
        // The shown flag is set before anything is attached, even when overlay permission is
        // missing.
        Singleton.getInstance().setFloatingButtonInited(true);
        //Inflate the floating view layout we created
        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        if (removeView == null && windowManager != null) {
            removeView = inflater.inflate(R.layout.layout_floating_widget_remove, null);
            try {
                // A view inflated with a null root has no parent, so this removal normally does
                // nothing; any exception it throws is ignored.
                if (removeView.getParent() != null) {
                    windowManager.removeView(removeView);
                }
            } catch (Exception e) {

            }
            final WindowManager.LayoutParams params;
            // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older
            // versions use TYPE_PHONE. NOT_FOCUSABLE leaves key input with the app underneath,
            // LAYOUT_NO_LIMITS allows positions partly off-screen, and WATCH_OUTSIDE_TOUCH
            // delivers ACTION_OUTSIDE events.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH ,
                        PixelFormat.TRANSLUCENT);
            } else {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH ,
                        PixelFormat.TRANSLUCENT);
            }

            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            if (removeView != null) {
                // The remove target starts hidden.
                removeView.setVisibility(View.GONE);
                removeImage = removeView.findViewById(R.id.remove_img);
            }

            // Kept so that a later call can attach the view with the same parameters.
            removeParams = params;
            Handler handler = new Handler(getMainLooper());
            // The view is attached by AddRemoveViewTask running on the main looper, not
            // synchronously here.
            handler.post(new AddRemoveViewTask(this, params));
        } else if (removeView != null && removeView.getParent() == null && removeParams != null) {
            // Left out for want of overlay permission; added once granted, unless the task posted
            // earlier has added it meanwhile.
            new Handler(getMainLooper()).post(() -> {
                if (removeView != null && removeView.getParent() == null) {
                    new AddRemoveViewTask(this, removeParams).run();
                }
            });
        }

        if (widgetView == null) {
            widgetView = (FrameLayoutDispatchTouch) inflater.inflate(R.layout.floating_widget_layout, null);
            // Receives the ACTION_OUTSIDE events enabled by FLAG_WATCH_OUTSIDE_TOUCH.
            widgetView.setOnActionOutsideListener(new TouchDispatchListener(this));
            try {
                if (widgetView.getParent() != null) {
                    windowManager.removeView(widgetView);
                }
            } catch (Exception e) {

            }
            final WindowManager.LayoutParams params;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH ,
                        PixelFormat.TRANSLUCENT);
            } else {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);
            }

            // With TOP and START gravity, x and y are offsets from the top-left corner, which the
            // snap methods and the landscape clamp rely on.
            params.gravity = Gravity.TOP | Gravity.START;

            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);

            // For a screen 1000 px wide, startsOnRight gives x = 1000 - 900 = 100, otherwise x =
            // 1000 - 150 = 850.
            if (startsOnRight) {
                params.x = (int) (point.x - 0.9 * point.x);
            } else {
                params.x = (int) (point.x - 0.15 * point.x);
            }

            // Starts one third of the way down, so a 1920 px tall screen gives y = 640.
            params.y = point.y / 3;

            // Seeds lastX so that a snapToEdge(lastX) call from onClick has a position before any
            // snap has happened.
            this.lastX = params.x;
            widgetParams = params;

            //Add the view to the window.
            if (widgetView != null && windowManager != null) {
                // Where overlay permission can be checked, the view is added only if it has been
                // granted. widgetView stays set either way; a later call adds it once granted.
                if (ScreenRecorderHelper.isMarshmallowOrLater()) {
                    if (Settings.canDrawOverlays(this)) {
                        windowManager.addView(widgetView, params);
                    }
                } else {
                    windowManager.addView(widgetView, params);
                }
            }

            // Holds for either starting side, since no snap has happened yet.
            this.snappedLeft = false;
            if (widgetView != null) {
                collapseView = widgetView.findViewById(R.id.collapse_view);
            }

            if (widgetView != null) {
                expandedContainer = widgetView.findViewById(R.id.expanded_container);
            }

            // The widget always starts in its collapsed form.
            if (collapseView != null) {
                collapseView.setVisibility(View.VISIBLE);
            }
            if (expandedContainer != null) {
                expandedContainer.setVisibility(View.GONE);
            }

            final WindowManager.LayoutParams finalParams = params;

            Handler handler = new Handler(this.getMainLooper());
            // WidgetDelayedTask runs on the main looper 4000 ms later with these same params.
            handler.postDelayed(new WidgetDelayedTask(this, finalParams), 4000);
        } else if (widgetView.getParent() == null && windowManager != null && widgetParams != null
                && ScreenRecorderHelper.isMarshmallowOrLater() && Settings.canDrawOverlays(this)) {
            // Reached on a later call when the widget exists but is detached; it is attached only
            // on Marshmallow or later with overlay permission granted, reusing the params saved at
            // inflation.
            windowManager.addView(widgetView, widgetParams);
        }

        // setOnClickListener replaces any earlier listener, so repeated calls do not stack
        // handlers.
        if (widgetView != null) {
            playButton = widgetView.findViewById(R.id.widget_action_play);
            stopButton = widgetView.findViewById(R.id.widget_action_stop);
            CircleImageView homeButton;

            if (stopButton != null) stopButton.setOnClickListener(this);
            if (playButton != null) playButton.setOnClickListener(this);

            if ((homeButton = widgetView.findViewById(R.id.widget_action_home)) != null) {
                homeButton.setOnClickListener(this);
            }
        }

        if (widgetView != null) {
            // Touches on the root container go to WidgetTouchListener, which receives this
            // service.
            widgetView.findViewById(R.id.root_container).setOnTouchListener(new WidgetTouchListener(this));
        }

        if (this.widgetView != null) {
            this.widgetView.setVisibility(View.VISIBLE);
        }

        // Choosing icons from the Singleton state means a re-initialisation during a recording
        // still shows pause and stop.
        final Drawable pause = ContextCompat.getDrawable(this, R.drawable.ic_pause_white_24dp);
        final Drawable stop = ContextCompat.getDrawable(this, R.drawable.ic_stop_white_24dp);
        final Drawable videoWithAudio = ContextCompat.getDrawable(this, R.drawable.ic_videocam_with_audio1);
        final Drawable noAudioOnly = ContextCompat.getDrawable(this, R.drawable.ic_videocam1);

        // setButtonDrawable skips a null button or drawable, so one missing button does not block
        // the other.
        if (playButton != null || stopButton != null) {
            if (Singleton.getInstance().isRecording()) {
                setButtonDrawable(playButton, pause);
                setButtonDrawable(stopButton, stop);
            } else {
                setButtonDrawable(playButton, videoWithAudio);
                setButtonDrawable(stopButton, noAudioOnly);
            }
        }
    }

    public final void setButtonDrawable(CircleImageView btn, Drawable drawable) {
        if (btn == null || drawable == null) return;
        btn.setImageDrawable(drawable);
    }

    /**
     * Static entry point that forwards to collapse on the given service.
     */
    public static void collapseFloatingService(FloatingViewService service) {
        service.collapse();
    }

    /**
     * Swaps back to the collapsed form and marks the widget not expanded; the window must already
     * be attached, because updateViewLayout is called on it.
     */
    public final void collapse() {
        if (widgetView == null) return;
        if (collapseView != null) {
            collapseView.setVisibility(View.VISIBLE);
        }
        if (expandedContainer != null) {
            expandedContainer.setVisibility(View.GONE);
        }

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) widgetView.getLayoutParams();
        // DIM_BEHIND is added with a dim amount of 0, so nothing behind the widget is darkened.
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.0f;
        windowManager.updateViewLayout(widgetView, params);
        expanded = false;
    }

    /**
     * Closes the widget. The flag is cleared before stopSelf, and onDestroy clears it again.
     */
    public final void exit() {
        Singleton.getInstance().setFloatingButtonInited(false);
        // Hidden at once, because the views stay attached until onDestroy removes them.
        if (widgetView != null) widgetView.setVisibility(View.GONE);
        stopSelf();
    }

    /**
     * Splits at half the width: on a 1080 px screen, 540 snaps left and 541 snaps right. lastX
     * records the position passed in, not the snapped one.
     */
    public final void snapToEdge(int currentX) {
        // Snap to the edge we're closest to
        if (currentX <= screenSize.x / 2) {
            // Snap left
            snappedLeft = true;
            snapToLeft();
        } else {
            // Snap right
            snappedLeft = false;
            snapToRight();
        }
        lastX = currentX;
    }

    public final void snapToRight() {
        if (widgetView == null || collapseView == null) return;

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) widgetView.getLayoutParams();
        if (params == null) {
            return;
        }

        // Half of the collapsed view hangs past the right edge: with a 1080 px screen and a 120 px
        // view, x = 1020 and 60 px stay visible.
        params.x = screenSize.x - collapseView.getWidth() / 2;
        windowManager.updateViewLayout(widgetView, params);
        // A snapped widget is faded to 35% opacity.
        collapseView.setAlpha(0.35f);
    }

    public final void snapToLeft() {
        if (widgetView == null || collapseView == null) return;

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) widgetView.getLayoutParams();
        if (params == null) {
            return;
        }

        // The negative x, here -60 for a 120 px view, is allowed by FLAG_LAYOUT_NO_LIMITS and
        // hides half the view past the left edge.
        params.x = 0 - (collapseView.getWidth() / 2);
        collapseView.setAlpha(0.35f);
        windowManager.updateViewLayout(widgetView, params);

    }

    /**
     * The position last handed to snapToEdge, or the initial x; the home and missing-permission
     * paths snap back to it.
     */
    public int lastX;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_action_stop:
                // The stop button stops while counting, recording or paused, and otherwise starts
                // a recording without audio.
                if (Singleton.getInstance().isCounting() || Singleton.getInstance().isRecording() || Singleton.getInstance().isPaused()) {
                    sendServiceAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_STOP");

                    Drawable recWithAudio = ContextCompat.getDrawable(this, R.drawable.ic_videocam_with_audio1);
                    Drawable noAudio = ContextCompat.getDrawable(this, R.drawable.ic_videocam1);

                    // The icons return to idle as soon as the stop is sent, matching what
                    // addFloatingViews shows when nothing is recording.
                    setButtonDrawable(stopButton, noAudio);
                    setButtonDrawable(playButton, recWithAudio);

                    collapse();
                    // Passing screen width minus widget width, such as 1080 - 200 = 880, lands
                    // past the midpoint, so the widget snaps right.
                    snapToEdge(screenSize.x - widgetView.getWidth());
                } else {
                    startRecording(false);
                }

                break;

            case R.id.widget_action_play:
                // Presses are ignored during the countdown.
                if (Singleton.getInstance().isCounting()) return;
                // The play button cycles: recording pauses, paused resumes, and idle starts a
                // recording with audio once the record-audio permission is held.
                if (Singleton.getInstance().isRecording() && !Singleton.getInstance().isPaused()) {
                    // Pause recording
                    sendServiceAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_PAUSE");

                    Drawable playDrawable = ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white_24dp);
                    setButtonDrawable(playButton, playDrawable);

                } else if (Singleton.getInstance().isPaused()) {
                    sendServiceAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_RESUME");
                    Drawable pauseDrawable = ContextCompat.getDrawable(this, R.drawable.ic_pause_white_24dp);
                    setButtonDrawable(playButton, pauseDrawable);
                } else {
                    if (BasePermissionActivity.hasRecordAudioPermission(this)) {
                        startRecording(true);
                    } else {
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // service context.
                        Intent homeIntent = new Intent(this, MainActivity.class);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(homeIntent);
                        RaiseMessage.needAudioPermission(this);
                        collapse();
                        snapToEdge(lastX);
                    }
                }
                break;

            case R.id.widget_action_home:
                Intent homeIntent = new Intent(this, MainActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                collapse();
                snapToEdge(lastX);
                break;
        }
    }

    public final void startRecording(boolean isAudio) {
        // RecordActivity receives the REC_ACTION action and the audio choice in
        // EXTRA_RECORD_WITH_AUDIO, and opens without animation.
        startActivity(new Intent(this, RecordActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setAction("us.drabevan.screen.REC_ACTION")
                .putExtra("EXTRA_RECORD_WITH_AUDIO", isAudio));

        collapse();
        // Snaps right whenever the widget is narrower than half the screen.
        snapToEdge(screenSize.x - widgetView.getWidth());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (widgetView == null) return;

        // screenSize is refreshed first, because the thresholds below and the snap methods read
        // it.
        windowManager.getDefaultDisplay().getSize(screenSize);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) widgetView.getLayoutParams();
        if (params == null) {
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, only a widget in the left quarter snaps left: on a 1920 px screen, x =
            // 479 goes left and x = 600 goes right.
            if (params.x < screenSize.x / 4) {
                snapToLeft();
            } else {
                snapToRight();
            }

            // if the widgetbar is out of screen
            if (params.y > screenSize.y - (widgetView.getHeight() + dpToPx())) {
                // Keeps the widget bottom at least 25 dp above the screen bottom: height 1080,
                // widget 300 and margin 69 give y = 711.
                params.y = screenSize.y - (widgetView.getHeight() + dpToPx());
                windowManager.updateViewLayout(widgetView, params);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // if widgetbar is out of screen
            if (params.x > screenSize.x) {
                // A width above half the screen always snaps right.
                snapToEdge(screenSize.x);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without an action does nothing and asks not to be restarted.
        final String action = (intent != null ? intent.getAction() : null);
        if (action == null) {
            return START_NOT_STICKY;
        }

        boolean noPause = intent.getBooleanExtra("noPause", false);
        // The extra can turn on noPause; below Nougat it is always on, which hides the play button
        // when a recording starts.
        if (!noPause) noPause = !ScreenRecorderHelper.isNougatOrLater();

        // Unknown actions keep the value -1, match no case in the second switch and do nothing.
        int actionCommand = -1;
        switch (action) {
            case "ACTION_INIT":
                actionCommand = 0;
                break;
            case "us.drabevan.screen.service.ScreenRecorderService.ACTION_START_WITH_AUDIO":
                actionCommand = 1;
                break;
            case "us.drabevan.screen.service.ScreenRecorderService.ACTION_START_WITHOUT_AUDIO":
                actionCommand = 2;
                break;
            case "us.drabevan.screen.service.ScreenRecorderService.ACTION_STOP":
                actionCommand = 3;
                break;
            case "us.drabevan.screen.service.ScreenRecorderService.ACTION_PAUSE":
                actionCommand = 4;
                break;
            case "us.drabevan.screen.service.ScreenRecorderService.ACTION_RESUME":
                actionCommand = 5;
                break;
            case "us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT":
                actionCommand = 6;
                break;
        }

        switch (actionCommand) {
            case 0:
                addFloatingViews();
                break;
            case 1:
            // Starting with or without audio shows the same pause and stop icons.
            case 2: {
                Drawable pause = ContextCompat.getDrawable(this, R.drawable.ic_pause_white_24dp);
                setButtonDrawable(playButton, pause);
                Drawable stop = ContextCompat.getDrawable(this, R.drawable.ic_stop_white_24dp);
                setButtonDrawable(stopButton, stop);
                if (noPause) {
                    if (playButton != null) {
                        playButton.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 3:
                Drawable videoWithAudio = ContextCompat.getDrawable(this, R.drawable.ic_videocam1);
                Drawable noAudioOnly = ContextCompat.getDrawable(this, R.drawable.ic_videocam_with_audio1);
                if (stopButton != null) setButtonDrawable(stopButton, videoWithAudio);
                if (playButton != null) setButtonDrawable(playButton, noAudioOnly);

                // A stop that arrives before ACTION_INIT builds the overlays.
                if (widgetView == null) {
                    addFloatingViews();
                }

                if (playButton != null) {
                    // Restores the play button that a start with noPause may have hidden.
                    playButton.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                final Drawable play = ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white_24dp);
                if (playButton != null) setButtonDrawable(playButton, play);
                break;
            case 5:
                final Drawable pause = ContextCompat.getDrawable(this, R.drawable.ic_pause_white_24dp);
                if (playButton != null) setButtonDrawable(playButton, pause);
                break;
            case 6:
                // exit clears the shown flag and stops the service; onDestroy then detaches the
                // views.
                exit();
                break;
        }

        // Returns the base Service default.
        return super.onStartCommand(intent, flags, startId);
    }

    public void sendServiceAction(String action) {
        // The intent is explicit, so only ScreenRecorderService receives it.
        Intent intent = new Intent(this, ScreenRecorderService.class);
        intent.setAction(action);
        if (action.equals("us.drabevan.screen.service.ScreenRecorderService.ACTION_STOP")) {
            // Only the stop action carries EXTRA_FROM_BROADCAST.
            intent.putExtra("EXTRA_FROM_BROADCAST", true);
        }

        // On Oreo and later the recorder is started as a foreground service and told so through
        // EXTRA_FOREGROUND; any exception from the start is logged, not rethrown.
        if (ScreenRecorderHelper.isOreoOrLater()) {
            intent.putExtra(IntentKeys.EXTRA_FOREGROUND, true);
            try {
                startForegroundService(intent);
            } catch (Exception e) {
                Helper.logD("SuperAsyncTask");
                Helper.logEx(e);
            }
        } else {
            startService(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Views are hidden, taken out of the window manager and their references dropped, and the
        // shown flag is cleared for other components.
        if (widgetView != null) {
            widgetView.setVisibility(View.GONE);
            // A view that was never attached, for want of overlay permission, is dropped without a
            // removeView call.
            if (widgetView.getParent() != null) windowManager.removeView(widgetView);
            widgetView = null;
        }
        if (removeView != null) {
            removeView.setVisibility(View.GONE);
            if (removeView.getParent() != null) windowManager.removeView(removeView);
            removeView = null;
        }
        // Cleared after both views are gone.
        Singleton.getInstance().setFloatingButtonInited(false);
        super.onDestroy();
    }
}
