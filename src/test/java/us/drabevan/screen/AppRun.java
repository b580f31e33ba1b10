package us.drabevan.screen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.Device;
import host.Phone;

/**
 * Test support: starts the app the way its launcher does and runs the main looper while the app's
 * background threads work. Tests that start the app run with AppTestRunner.
 */
public final class AppRun {

    /**
     * The controller of the activity that launch() or start() opened last.
     */
    public static ActivityController<? extends Activity> controller;

    private static final Map<ComponentName, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static int startId;
    private static Application owner;

    private AppRun() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Turns a switch of the settings on or off.
     */
    public static void set(int key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(app().getString(key), value).commit();
    }

    /**
     * Stores what finishing the first-run wizard stores, so that the launcher opens the main screen.
     */
    private static void wizardFinished() {
        Application app = app();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_key_start_wizard), true)
                .putBoolean(app.getString(R.string.settings_key_start_need_wizard), false)
                .commit();
    }

    /**
     * Starts the manifest's launcher activity, and the activity it hands over to, as Android does:
     * one that finishes in onCreate is destroyed without being shown.
     */
    public static Activity launch() {
        startProviders();
        forgetEarlierTests();
        Device.install();
        Phone.install();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = null;
        for (int i = 0; i < 5 && intent != null; i++) {
            activity = start(intent).get();
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            intent = activity.isFinishing() && next != null ? next : null;
        }
        return activity;
    }

    /**
     * The main screen as a user who finished the wizard sees it, after its list has loaded.
     */
    public static MainActivity launchMain() {
        wizardFinished();
        MainActivity activity = (MainActivity) launch();
        waitUntil("the list is shown", () -> activity.getMScreenAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(type, intent).create();
            if (controller.get().isFinishing()) {
                return controller.destroy();
            }
            return controller.start().postCreate(null).resume().visible();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs what is due on the main looper.
     */
    public static void idle() {
        forgetEarlierTests();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        do {
            main.idle();
            runServices();
        } while (!main.isIdle());
    }

    /**
     * The services of an earlier test belong to an app that is gone.
     */
    private static void forgetEarlierTests() {
        if (owner != app()) {
            owner = app();
            SERVICES.clear();
        }
    }

    /**
     * Runs the app's started services as Android does: each is created on its first start, gets
     * every start command in turn, and is destroyed once it has stopped itself; ActivityManager
     * lists the ones running.
     */
    private static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            stopServices();
            Intent start = intent;
            ServiceController<? extends Service> service = SERVICES.computeIfAbsent(intent.getComponent(), name -> {
                try {
                    return Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), start).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
            service.withIntent(intent).startCommand(0, ++startId);
        }
        stopServices();
    }

    private static void stopServices() {
        SERVICES.values().removeIf(service -> {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                return true;
            }
            return false;
        });
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ComponentName name : SERVICES.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = name;
            info.started = true;
            running.add(info);
        }
        shadowOf(app().getSystemService(ActivityManager.class)).setServices(running);
    }

    /**
     * The running service of the class, or null.
     */
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = SERVICES.get(new ComponentName(app(), type));
        return service == null ? null : type.cast(service.get());
    }

    /**
     * How many registered receivers hear the action; a screen's own stay only while it lives.
     */
    public static long receivers(String action) {
        return shadowOf(app()).getRegisteredReceivers().stream().filter(r -> r.getIntentFilter().hasAction(action)).count();
    }

    /**
     * Runs the main looper, letting the app's background threads work, until the condition holds.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting until " + what);
    }

    /**
     * Android creates the manifest's content providers as the app's process starts; Robolectric
     * creates them only when their authority is first asked for.
     */
    private static void startProviders() {
        try {
            PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
