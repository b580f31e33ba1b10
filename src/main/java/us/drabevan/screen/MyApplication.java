/*
 * Registers the application with the process-wide lifecycle, so onStart and onStop track whether
 * any app screen is visible; the static isForeground flag exposes that state. On start it also
 * asks the recording singleton whether a recording runs, and if so calls
 * PhUtils.ignoreNextAppStart. The other lifecycle and memory callbacks only delegate to their
 * defaults, with logging for low memory, termination and trim levels.
 */
package us.drabevan.screen;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import piemods.Protect;

import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.locales.LocaleAwareApplication;
import us.drabevan.screen.utils.PhUtils;

/**
 * Forwards app lifecycle events to the default observer methods and keeps isForeground matching start and stop.
 */
public class MyApplication extends LocaleAwareApplication implements DefaultLifecycleObserver {

    /**
     * Static and shared across the process: false until the first onStart, then true between each
     * onStart and the following onStop.
     */
    public static Boolean isForeground;

    static {
        // Runs once when the class loads, before isForeground gets its first value and before any
        // onCreate.
        Protect.initDcc();
        isForeground = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // PhUtils is initialized after super.onCreate and before the observer is added, so it is
        // ready when the first onStart arrives.
        PhUtils.initialize(this);
        // ProcessLifecycleOwner reports ON_START when the first activity starts and ON_STOP
        // shortly after the last one stops, so this observer sees the app as a whole rather than
        // single activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onLowMemory() {
        Helper.logD("MyApplication.onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // Runs before isForeground is set, so during the PhUtils call the flag still reads false
        // for this start.
        if(Singleton.getInstance().isRecording()){
             PhUtils.ignoreNextAppStart();
        }
        isForeground = true;
    }

    /**
     * Cleared after the default observer handles the stop.
     */
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        isForeground = false;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onTerminate() {
        Helper.logD("MyApplication.onTerminate");
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        Helper.logD("MyApplication.onTrimMemory: " + level);
        // The numeric level is always logged and super is called for every level; level names are
        // logged only when Helper.isDebug() holds.
        if (Helper.isDebug()) {
            switch (level) {
                case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                    Helper.logD("MyApplication.onTrimMemory: ComponentCallbacks2.TRIM_MEMORY_BACKGROUND");
                    break;
                case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                    Helper.logD("MyApplication.onTrimMemory: ComponentCallbacks2.TRIM_MEMORY_COMPLETE");
                    break;
                case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                    Helper.logD("MyApplication.onTrimMemory: ComponentCallbacks2.TRIM_MEMORY_MODERATE");
                    break;
                case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                    Helper.logD("MyApplication.onTrimMemory: ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL");
                    break;
                case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                    Helper.logD("MyApplication.onTrimMemory: ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW");
                    break;
                case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                    Helper.logD("MyApplication.onTrimMemory: ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE");
                    break;
                case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                    Helper.logD("MyApplication.onTrimMemory: ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN");
                    break;
                default:
                    Helper.logD("MyApplication.onTrimMemory: unknown level");
                    break;
            }
        }
        super.onTrimMemory(level);
    }
}
