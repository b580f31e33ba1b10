package us.drabevan.screen;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import androidx.lifecycle.k;

import piemods.Protect;

import unnamed.AppLifecycleObserver;
import unnamed.LifecycleHelper;
import unnamed.AppOwner;

import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.locales.LocaleAwareApplication;
import us.drabevan.screen.utils.PhUtils;

/**
 * Forwards app lifecycle events to LifecycleHelper and keeps isForeground matching start and stop.
 */
public class MyApplication extends LocaleAwareApplication implements AppLifecycleObserver {

    /**
     * False until the first onStart, true from onStart to onStop.
     */
    public static Boolean isForeground;

    static {
        Protect.initDcc();
        isForeground = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PhUtils.initialize(this);
        k.k.h.a(this);
    }

    @Override
    public void onCreate(AppOwner owner) {
        LifecycleHelper.handleCreate(owner);
    }

    @Override
    public void onDestroy(AppOwner owner) {
        LifecycleHelper.handleDestroy(owner);
    }

    /**
     * Only logs, then defers to the base class.
     */
    @Override
    public void onLowMemory() {
        Helper.logD("MyApplication.onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onPause(AppOwner owner) {
        LifecycleHelper.handlePause(owner);
    }

    @Override
    public void onResume(AppOwner owner) {
        LifecycleHelper.handleResume(owner);
    }

    /**
     * If a recording is running when the app starts, PhUtils is told to ignore this start.
     * isForeground is set after that check.
     */
    @Override
    public void onStart(AppOwner owner) {
        LifecycleHelper.handleStart(owner);
        if(Singleton.getInstance().isRecording()){
             PhUtils.ignoreNextAppStart();
        }
        isForeground = true;
    }

    /**
     * Cleared after LifecycleHelper handles the stop.
     */
    @Override
    public void onStop(AppOwner owner) {
        LifecycleHelper.handleStop(owner);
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

    /**
     * The raw level is always logged and always passed to super. Level names are logged only when
     * Helper.isDebug() holds.
     */
    @Override
    public void onTrimMemory(int level) {
        Helper.logD("MyApplication.onTrimMemory: " + level);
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
